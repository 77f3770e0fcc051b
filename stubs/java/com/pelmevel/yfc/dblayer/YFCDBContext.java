// Stand-in for the platform's database context (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

import java.sql.Connection;

public interface YFCDBContext {
	Connection getConnection();

	Object getPoolResolver();
}
