/*
 * Makes a coupon's item-quantity rule target exactly one item and drops attribute-value targeting.
 * doDefaulting runs the parent defaulting first, then clears the attribute-value flag and empties
 * a loaded, non-empty attribute value list. configureRuleTarget throws YPM10042 for an empty
 * target item list and YPM10043 for more than one item. Each error carries the list size, keyed by
 * the target-item XML name.
 */
package com.pelmevel.ypm.business.pricingRule.manage.coupon;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_ItemDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.ypm.business.pricingRule.manage.YPMItemQtyPricingRuleConfigurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YPMItemQtyCouponConfigurator extends YPMItemQtyPricingRuleConfigurator {
	private YPM_Pricing_Rule aRule = null;

	public YPMItemQtyCouponConfigurator(YPM_Pricing_Rule aRule) {
		super(aRule);
		this.aRule = aRule;
	}
	public void doDefaulting() {
		super.doDefaulting();
		aRule.setIs_Item_Attribute_Value_Rule(null);
		if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() && aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0 ) {
			aRule.setPricing_Rule_Target_Attribute_ValueList(new ArrayList<>());
		}
	}
	public void configureRuleTarget() {
		// Both checks apply only to a new rule or a loaded target list: a size of 0 fails here, a
		// size of 2 fails the next check, and a size of 1 passes both.
		if ( ((aRule.isNewRecord() || aRule.isPricing_Rule_Target_ItemListLoaded())) && 
				aRule.getPricing_Rule_Target_ItemList().size() <= 0 ) {
			Map<String, String> errDtl = new HashMap<String, String>();

			errDtl.put(YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLName(),Integer.toString(aRule.getPricing_Rule_Target_ItemList().size()));
			throwException(aRule, "YPM10042",errDtl);
			
		}
		
		if ( ((aRule.isNewRecord() || aRule.isPricing_Rule_Target_ItemListLoaded())) && 
				aRule.getPricing_Rule_Target_ItemList().size() > 1 ) {
			Map<String, String> errDtl = new HashMap<String, String>();

			errDtl.put(YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLName(),Integer.toString(aRule.getPricing_Rule_Target_ItemList().size()));
			throwException(aRule, "YPM10043",errDtl);
			
		}
		
		
	}
}
