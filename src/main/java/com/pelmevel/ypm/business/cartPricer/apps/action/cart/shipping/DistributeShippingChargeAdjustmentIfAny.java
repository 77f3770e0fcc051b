/*
 * Spreads each distributable, non-zero shipping charge adjustment across the cart's lines that
 * ship and are eligible for shipping discounts. Lines are chosen and weighted once, by line price.
 * The same line list and weight total then go to an aggregated flat-discount action built for each
 * adjustment, and that action performs the distribution on the pricing state. Nothing happens when
 * no line qualifies.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated.AggregatedMultiLineItemSingleUnitFlatDiscountAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DistributeShippingChargeAdjustmentIfAny extends BasePricingAction {
	private static final YFCLogCategory _cat = YFCLogCategory.instance(DistributeShippingChargeAdjustmentIfAny.class); 

    /**
     * @see com.comergent.api.appservices.rulesEngine.IAction#execute(IState)
     */
    public void execute(IState state) {
    	// Lets get all the shipping discounts, if any exists.
    	List<YPMAdjustment> shippingChargeAdjustmentList = ((IPricingState)state).getShippingAdjusmtentList(null);
        // These hold the indices of qualifying lines and the sum of their line prices, shared by
        // every adjustment distributed below.
        List<String> lineIndices = new ArrayList<String>();
    	double dTotalWeight = 0.0;
        List<String> lineIndexList = (List<String>) getString(
                state,
                "cart",
                "lineIndexList").getProperty().getValue();
        Iterator<String> iter = lineIndexList.iterator();
        while (iter.hasNext()) {

            String sLineIndex = iter.next();
            String deliveryMethod = (String) getString(
                    state,
                    "line[" + sLineIndex + "]",
                    "deliveryMethod").getProperty().getValue();
            String shipDiscEligible = (String) getString(
            		state,
            		"line[" + sLineIndex + "]",
            		"shipDiscountEligible").getProperty().getValue();

            if (YFCObject.equals(deliveryMethod, "SHP") && YFCObject.equals(shipDiscEligible, "Y")) {
            	double dWeightForLine = getNumeric(
                    state,
                    "line[" + sLineIndex + "]",
                    "linePrice").getProperty().doubleValue();
            	// Lines priced at zero or less are skipped, so they neither receive a share nor
            	// count toward the total weight.
            	if(YFCDoubleUtils.lessThanEqualTo(dWeightForLine, 0)) {
            		if (_cat.isVerboseEnabled()) {
            			_cat.verbose(" Ignoring line with index " + sLineIndex + " for multi line action as it's weight is : " + dWeightForLine);
            		}
            		continue;
            	}
                lineIndices.add(sLineIndex);
            	dTotalWeight += dWeightForLine;
            }
        }

        // With no qualifying lines there is nothing to spread the adjustments over, so return
        // before looking at them.
        if (lineIndices.size() <= 0) { // No line to be considered for multi line discount
            return;
        }
    	Iterator<YPMAdjustment> adjIter = shippingChargeAdjustmentList.iterator();
    	while (adjIter.hasNext()) {
    		YPMAdjustment anAdjustment = adjIter.next();
    		// Only adjustments whose pricing rule asks for distribution are handled; adjustments
    		// without a rule are skipped.
    		if (anAdjustment.getPricing_Rule() == null || !anAdjustment.getPricing_Rule().distributeAdjustment()) {
    			continue;
    		}
    		// An adjustment that applied nothing has nothing to distribute.
    		if (YFCDoubleUtils.equals(anAdjustment.getAdjustment_Applied().doubleValue(), 0.0)) {
    			continue;
    		}
            // Each adjustment gets a fresh action holding the applied amount and the rule's
            // action, and the line indices and total weight are set on it before perform runs.
            MultiLineBasePricingAction mlbpa = new AggregatedMultiLineItemSingleUnitFlatDiscountAction(anAdjustment.getAdjustment_Applied().doubleValue(), anAdjustment.getPricing_Rule_Action());
            mlbpa.setLineIndices(lineIndices);
            mlbpa.setTotalWeight(dTotalWeight);
            mlbpa.perform(state);
    	}
    }
}
