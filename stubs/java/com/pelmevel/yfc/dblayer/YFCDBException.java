// Stand-in for the platform's database exception (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

public class YFCDBException extends YFCException {
	public YFCDBException(String errorCode, Throwable cause) {
		super(errorCode, cause == null ? null : cause.getMessage());
		if (cause != null) initCause(cause);
	}

	public void setSqlStatement(String sql) {
		setAttribute("SqlStatement", sql);
	}
}
