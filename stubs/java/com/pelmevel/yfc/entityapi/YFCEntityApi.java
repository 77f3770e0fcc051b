// Stand-in for the platform's generic entity API (com.pelmevel.yfc.entityapi); written from how YPM calls it.
package com.pelmevel.yfc.entityapi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** manage / get / list of one entity; each writes its result as the root of outDoc and returns it (get: null when absent). */
public interface YFCEntityApi {
	YFCElement manage(YFCDBContext ctx, YFCElement input, YFCElement template, YFCDocument outDoc);

	YFCElement get(YFCDBContext ctx, YFCElement input, YFCElement template, YFCDocument outDoc);

	YFCElement list(YFCDBContext ctx, YFCElement input, YFCElement template, YFCDocument outDoc);
}
