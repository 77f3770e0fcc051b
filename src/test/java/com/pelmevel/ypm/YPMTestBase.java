package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.YFSRunner;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Starts the module as the runner does, on a fresh in-memory database holding the platform data of fixture.sql. */
public abstract class YPMTestBase {

	/**
	 * Each test gets its own database name, since DB_CLOSE_DELAY=-1 keeps an H2 in-memory database
	 * alive after its connection closes.
	 */
	private static int dbCount = 0;
	protected Connection conn;

	@BeforeEach
	void startModule() throws Exception {
		// NON_KEYWORDS=VALUE lets the SQL use VALUE as a plain column name.
		conn = YFSRunner.start("jdbc:h2:mem:ypm" + (++dbCount) + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
		try (InputStream in = getClass().getResourceAsStream("/fixture.sql")) {
			YFSRunner.runSql(conn, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@AfterEach
	void stopModule() throws Exception {
		conn.close();
		// System properties are JVM-wide, so ypm.* settings made by one test must not reach the
		// next.
		System.getProperties().keySet().removeIf(k -> k.toString().startsWith("ypm."));
	}

	/** Calls an API of YPMApiImpl in its own transaction and returns the output's root element. */
	protected Element call(String api, String xml) throws Exception {
		Document in = YFSRunner.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Document out = YFSRunner.call(conn, api, in);
		return out == null ? null : out.getDocumentElement();
	}

	/** Calls an API that must fail, and returns the error code it answers. */
	protected String error(String api, String xml) {
		return assertThrows(YFCException.class, () -> call(api, xml)).getErrorCode();
	}

	protected static Element child(Element e, String name) {
		// Searches all descendants, not just direct children, and gives null when none match.
		return (Element) e.getElementsByTagName(name).item(0);
	}

	protected static int count(Element e, String name) {
		return e.getElementsByTagName(name).getLength();
	}
}
