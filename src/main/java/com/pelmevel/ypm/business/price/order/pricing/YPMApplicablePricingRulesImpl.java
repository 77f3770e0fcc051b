/*
 * Rewrites a request that carries a single Item child into order form before the inherited order
 * parsing runs. The Item's attributes become the only OrderLine, priced at a quantity of 1.
 */
package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class YPMApplicablePricingRulesImpl extends YPMPricingOrderImpl {

	public YPMApplicablePricingRulesImpl(YFSContext oCtx, YFCDocument inDoc) {
		super(oCtx);
	}
	
	public void readXML(YFCElement inElem) {
		YFCElement itemElem = inElem.getChildElement("Item");
		
		if (itemElem != null) {
			// Generate the Input structure
			YFCDocument orderLinesDoc = YFCDocument.createDocument("OrderLines");
			YFCElement orderLinesElem = orderLinesDoc.getDocumentElement();
			YFCElement orderLineElem = orderLinesElem.createChild("OrderLine");
			orderLineElem.setAttributes(itemElem.getAttributes());
			// Default the quantity to be 1
			orderLineElem.setAttribute("Quantity", 1.0);
			
			// Remove the Item Element
			inElem.removeChild(itemElem);
			
			// Append the OrderLines Element
			inElem.importNode(orderLinesElem);
		}
		// Runs whether or not an Item was found, so a request that already carries OrderLines is
		// parsed unchanged.
		super.readXML(inElem);
	}
}
