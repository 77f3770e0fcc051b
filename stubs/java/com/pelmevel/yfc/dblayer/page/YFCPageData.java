// Stand-in for the platform's page descriptor (com.pelmevel.yfc.dblayer.page); written from how YPM calls it.
package com.pelmevel.yfc.dblayer.page;

public class YFCPageData {
	final int pageNumber, pageSize;
	final boolean lastPage;

	YFCPageData(int pageNumber, int pageSize, boolean lastPage) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.lastPage = lastPage;
	}
}
