// Stand-in for the platform's start-up and API invoker: opens the database, starts the module, calls YPMApiImpl.
package com.pelmevel.yfs;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ypm.api.YPMApiImpl;
import com.pelmevel.ypm.core.initializer.YPMEntityInitializer;
import com.pelmevel.ypm.core.initializer.YPMExtensionPointInitializer;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

public class YFSRunner {

	private static boolean started = false;

	/** Opens the database, creates the schema when it is missing and runs the module initializers once. */
	public static Connection start(String url) throws Exception {
		Connection conn = DriverManager.getConnection(url);
		conn.setAutoCommit(false);
		if (!conn.getMetaData().getTables(null, null, "YPM_PRICELIST_HDR", null).next()) {
			runSql(conn, resource("/yfs_schema.sql"));
			runSql(conn, resource("/ypm_schema.sql"));
			conn.commit();
		}
		if (!started) {
			new YPMEntityInitializer().initialize();
			new YPMExtensionPointInitializer().initialize();
			started = true;
		}
		return conn;
	}

	/** Calls one API of YPMApiImpl in its own transaction: commit on success, roll back on any exception. */
	public static Document call(Connection conn, String apiName, Document input) throws Exception {
		YFSContext ctx = new YFSContext(conn);
		try {
			Document out = (Document) YPMApiImpl.class.getMethod(apiName, YFSEnvironment.class, Document.class)
					.invoke(new YPMApiImpl(), ctx, input);
			ctx.commit();
			return out;
		} catch (InvocationTargetException e) {
			ctx.rollback();
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		} catch (Exception e) {
			ctx.rollback();
			throw e;
		}
	}

	/** Runs SQL statements separated by a ';' at the end of a line; lines starting with '--' are comments. */
	public static void runSql(Connection conn, String sql) throws Exception {
		try (Statement st = conn.createStatement()) {
			for (String stmt : sql.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
				if (!stmt.isBlank())
					st.execute(stmt);
			}
		}
		conn.commit();
	}

	public static Document parse(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	public static String toXml(Document doc) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	private static String resource(String name) throws Exception {
		try (InputStream in = YFSRunner.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Arguments: file.sql, or apiName input.xml, in any order and number. */
	public static void main(String[] args) throws Exception {
		String url = System.getProperty("ypm.db.url", "jdbc:h2:./ypm;MODE=Oracle;NON_KEYWORDS=VALUE");
		try (Connection conn = start(url)) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].endsWith(".sql")) {
					runSql(conn, Files.readString(Path.of(args[i])));
					System.out.println("ran " + args[i]);
					continue;
				}
				Document in;
				try (InputStream is = Files.newInputStream(Path.of(args[i + 1]))) {
					in = parse(is);
				}
				try {
					Document out = call(conn, args[i], in);
					System.out.println(out == null ? "" : toXml(out));
				} catch (Exception e) {
					System.out.println(args[i] + " failed: " + e);
					System.exit(1);
				}
				i++;
			}
		}
	}
}
