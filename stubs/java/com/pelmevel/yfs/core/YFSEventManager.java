// Stand-in for the platform's event manager (com.pelmevel.yfs.core); written from how YPM calls it.
package com.pelmevel.yfs.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import java.util.Map;

public class YFSEventManager {
	private static final YFCLogCategory _cat = YFCLogCategory.instance(YFSEventManager.class);

	/** An event is required only when -Dypm.event.<TXN>.<EVENT>=Y. */
	public boolean isRaiseEventReqd(YFSContext ctx, String transactionId, String eventId) {
		return "Y".equals(System.getProperty("ypm.event." + transactionId + "." + eventId));
	}

	/** No event handlers exist here: the event is logged. */
	public void raiseEvent(YFSContext ctx, Map<String, Object> data, YFCDocument eventDoc, String transactionId,
			String eventId, Object extra) {
		_cat.verbose("Event " + transactionId + "." + eventId + " raised: " + (eventDoc == null ? "" : eventDoc.getString()));
	}
}
