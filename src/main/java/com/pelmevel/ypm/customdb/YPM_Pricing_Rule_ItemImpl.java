/*
 * Extends the pricing-rule item record so its XML also carries the linked item's short description
 * and description. getXML builds the base element and then adds both attributes through two
 * helpers. Both helpers go through getItem, which looks the item up by the owning rule's
 * organization code, this record's item ID and its unit of measure.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Item;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class YPM_Pricing_Rule_ItemImpl extends YPM_Pricing_Rule_Item {
    
    @Override
    public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
        YFCElement element = super.getXML(doc, template, elementName);
        // A null or attribute-less template stands for every attribute, so the description is
        // added then as well as when the template names it.
        if ((template == null) || (template.getAttributes().size() == 0) || template.hasAttribute("ShortDescription")) {
            element.setAttribute("ShortDescription", this.getItemShortDescription());
        }
        if ((template == null) || (template.getAttributes().size() == 0) || template.hasAttribute("Description")) {
            element.setAttribute("Description", this.getItemDescription());
        }
        return element;
    }
    
    private String getItemShortDescription() {
        // An empty string, not null, is returned when no item resolves.
        return (this.getItem() == null) ? "" : this.getItem().getShort_Description();
    }
    
    private String getItemDescription() {
        return (this.getItem() == null) ? "" : this.getItem().getDescription();
    }
    
    private boolean isItemLoaded = false;
    private YFS_Item oItem = null;
    
    public YFS_Item getItem() {
        // Without a pricing rule key and rule, no organization code exists for the lookup, so null
        // is returned.
        if (!(isVoid(this.getPricing_Rule_Key()) || isVoid(this.getPricingRule()))) {
            if (!isItemLoaded) {
                oItem = YCMFactory.getInstance().getItemFactory().getItemDetails(
                        (YFSContext) this.getDBContext(),
                        this.getPricingRule().getOrganization_Code(),
                        this.getItem_ID(),
                        null,
                        this.getUnit_Of_Measure());
            }
        } else {
            return null;
        }
        
        return oItem;
    }
}
