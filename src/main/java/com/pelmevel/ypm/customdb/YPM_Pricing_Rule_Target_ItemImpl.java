/*
 * Extends the pricing rule target item record so its XML output also carries the target item's
 * short and long descriptions, looked up through the item factory using the owning rule's
 * organization code, the target item ID and the target unit of measure.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class YPM_Pricing_Rule_Target_ItemImpl extends
		YPM_Pricing_Rule_Target_Item {
	public YPM_Pricing_Rule_Target_ItemImpl() {
	}

	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName) {
		YFCElement element = super.getXML(doc, template, elementName);
		// A null or attribute-free template asks for every attribute, so the description is added;
		// otherwise it is added only when the template names it.
		if (template == null
				|| template.getAttributes().size() == 0
				|| template
						.hasAttribute("TargetItemShortDesc")) {
			element.setAttribute(
					"TargetItemShortDesc",
					getItemShortDescription());
		}
		if (template == null
				|| template.getAttributes().size() == 0
				|| template
						.hasAttribute("TargetItemDesc")) {
			element.setAttribute(
					"TargetItemDesc",
					getItemDescription());
		}

		return element;
	}

	private String getItemShortDescription() {
		// Yields an empty string when no item is found, so the attribute is still set.
		return getItem() == null ? "" : getItem().getShort_Description();
	}

	private String getItemDescription() {
		return getItem() == null ? "" : getItem().getDescription();
	}

	private boolean isItemLoaded = false;
	private YFS_Item oItem = null;

	public YFS_Item getItem() {
		// Without a rule key or pricing rule there is no organization code to search under, so no
		// item is returned.
		if (isVoid(getPricing_Rule_Key()) || isVoid(getPricingRule()))
			return null;
		else {
			if (!isItemLoaded)
				oItem = YCMFactory.getInstance().getItemFactory()
						.getItemDetails((YFSContext) getDBContext(),
								getPricingRule().getOrganization_Code(),
								getTarget_Item_ID(), null, getTarget_UOM());
			return oItem;
		}
	}
}
