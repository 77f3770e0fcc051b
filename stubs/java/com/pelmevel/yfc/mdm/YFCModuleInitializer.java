// Stand-in for the platform's module start-up hook (com.pelmevel.yfc.mdm); written from how YPM implements it.
package com.pelmevel.yfc.mdm;

public interface YFCModuleInitializer {
	void initialize();
}
