// Stand-in for the platform's API environment / transaction context (com.pelmevel.shared.ycp); written from how YPM calls it.
package com.pelmevel.shared.ycp;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ypm.api.YPMUserExitProxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** One API call: its JDBC connection (one transaction, committed or rolled back by the caller) and per-call state. */
public class YFSContext implements YFSEnvironment, YFCDBContext {
	private static final AtomicLong txnCounter = new AtomicLong();
	private final Connection connection;
	private final String txnId = "TXN" + txnCounter.incrementAndGet();
	private final Map<String, Object> attributes = new HashMap<>();
	private boolean dataSecurityExtensionDisabled;

	public YFSContext(Connection c) {
		connection = c;
		try {
			c.setAutoCommit(false);
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public Connection getConnectionForTableType(String tableType) {
		return connection;
	}

	public Object getPoolResolver() {
		return null;
	}

	public void commit() {
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new YFCException(e);
		} finally {
			attributes.clear();
		}
	}

	public void rollback() {
		try {
			connection.rollback();
		} catch (SQLException e) {
			throw new YFCException(e);
		} finally {
			attributes.clear();
		}
	}

	public int getDBType() {
		return 1;
	}

	public YTimestamp getDBDate() {
		return YTimestamp.newTimestamp(System.currentTimeMillis());
	}

	public long getNextDBSeqNo(String sequence) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT NEXT VALUE FOR " + sequence);
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}

	public String getTxnID() {
		return txnId;
	}

	public String getUserID() {
		return "admin";
	}

	public String getProgID() {
		return "YPM";
	}

	public YFCLocale getYFCLocale() {
		return YFCLocale.getDefault();
	}

	/** The user exit configured by the system property named key (its value is the class), wrapped in the proxy; else null. */
	public Object getUserExit(String key) {
		String cls = System.getProperty(key);
		if (cls == null || cls.isBlank()) return null;
		try {
			YPMUserExitProxy proxy = new YPMUserExitProxy();
			proxy.setActualInstance(Class.forName(cls.trim()).getDeclaredConstructor().newInstance());
			return proxy;
		} catch (ReflectiveOperationException e) {
			YFCException ex = new YFCException(e);
			ex.setAttribute("UserExit", key);
			throw ex;
		}
	}

	/** User-exit parameters are not handed to the stand-in's user exits (no-op). */
	public void setUEParam(String name, String value) {
	}

	/** The runner rolls back on any exception (no-op). */
	public void setRollbackSafe(boolean b) {
	}

	/** Transaction audit is configured on the platform; here -Dypm.audit=Y turns it on. */
	public boolean isTranAuditRequired() {
		return "Y".equals(System.getProperty("ypm.audit"));
	}

	public boolean isDataSecurityExtensionDisabled() {
		return dataSecurityExtensionDisabled;
	}

	public void setDataSecurityExtensionDisabled(boolean b) {
		dataSecurityExtensionDisabled = b;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
