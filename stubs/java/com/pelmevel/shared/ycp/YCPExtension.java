// Stand-in for the platform's extension-point callback (com.pelmevel.shared.ycp); written from how YPM implements it.
package com.pelmevel.shared.ycp;

public interface YCPExtension {
	void contribute(YFSContext env, String extensionPoint, Object context);
}
