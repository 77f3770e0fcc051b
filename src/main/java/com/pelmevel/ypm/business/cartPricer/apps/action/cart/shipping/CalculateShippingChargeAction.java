/*
 * Lets a configured calculateShippingCharge user exit replace the cart's ShippingCharge. execute
 * reads the current charge and asks getShippingCharge for a new one. getShippingCharge writes the
 * pricing state into an Order document shaped by the exit's template, calls the exit, and reads
 * the charge back from its Shipping element. A null result leaves the charge untouched, and
 * configuration or exit failures surface as YFCException.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.japi.ue.YPMCalculateShippingChargeUE;

import org.w3c.dom.Document;

public class CalculateShippingChargeAction extends BasePricingAction {

	/**
	 * The context is supplied at construction and is used to look up the user exit and its
	 * template; it is also passed to the exit itself.
	 */
	private YFSContext oCtx;

	private static final YFCLogCategory _cat = YFCLogCategory
			.instance(CalculateShippingChargeAction.class);

	public CalculateShippingChargeAction(YFSContext oCtx) {
		this.oCtx = oCtx;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.comergent.api.appservices.rulesEngine.IAction#execute(com.comergent
	 * .api.appservices.rulesEngine.IState)
	 */
	public void execute(
			IState state) {
		RuleEngineDoubleProperty shippingCharge = getRuleEngineDoubleProperty(
				state,
				"cart",
				"ShippingCharge");
		Double dShippingChargeFromUE = getShippingCharge(state,
				shippingCharge.doubleValue());
		_cat.verbose("Shipping charge from UE is " + dShippingChargeFromUE);
		if (dShippingChargeFromUE!=null) {
			// Multiplying by zero before adding overwrites the property with the exit's value
			// instead of adding to the existing charge.
			shippingCharge.multiply(0.0).add(dShippingChargeFromUE);
		}
	}

	private Double getShippingCharge(
			IState state,
			double inputValue) {
		IPricingState cartState = (IPricingState) state;
		try {
			_cat.beginTimer("calculateShippingChargeUE");
			YPMCalculateShippingChargeUE oUserExit = (YPMCalculateShippingChargeUE) oCtx
					.getUserExit("ypm.ue.calculateShippingCharge.class");
			// When no exit is registered there is no override, and the null return keeps execute
			// from touching the charge.
			if (YFCObject.isVoid(oUserExit)) {
				return null;
			  }
			YFCDocument ueDoc = YFCDocument.createDocument();
			YFCDocument templateDoc = YCPTemplateManager.getInstance()
					.getUserExitTemplate(oCtx,
							"ypm.ue.calculateShippingCharge.class");
			// A registered exit with no template fails with YFS10430 rather than falling back to
			// the current charge.
			if (templateDoc == null) {
				YFCException yex = new YFCException("YFS10430");
				yex.setAttribute("UserExit",
						"ypm.ue.calculateShippingCharge.class");
				throw yex;
			}
			YFCElement template = templateDoc.getDocumentElement();
			YFCElement userExitDocElem = cartState.getXML(ueDoc,
					template,
					"Order");
			ueDoc.appendChild(userExitDocElem);
			_cat.debug("<<<<<------ GetOrderShippingChargeUE input : "
					+ ueDoc.getDocumentElement());
			Document ueOutDoc = oUserExit.calculateShippingCharge(oCtx, ueDoc
					.getDocument());
			_cat.debug("<<<<<------ GetOrderShippingChargeUE output : "
					+ ueOutDoc.getDocumentElement());
			YFCDocument outDoc = YFCDocument.getDocumentFor(ueOutDoc);
			YFCElement shipElem = (outDoc.getDocumentElement() == null) ? null
					: outDoc.getDocumentElement().getChildElement("Shipping");
			if (shipElem != null) {
				double dShippingCharge = shipElem
						.getDoubleAttribute("ShippingCharge");
				// Negative results are clamped to zero, so an exit returning -3.5 yields 0.0,
				// while 12 stays 12.
				return YFCDoubleUtils.max(0.0, dShippingCharge);
			} else {
				// Output with no root or no Shipping child is rejected with YFS10013, tagged with
				// the exit name.
				YFCException yex = new YFCException("YFS10013");
				yex.setAttribute("UserExit",
						"ypm.ue.calculateShippingCharge.class");
				throw yex;
			}
		} catch (YFSUserExitException ex) {
			YFCException yex = new YFCException(ex, ex.getMessage());
			yex.setAttribute("UserExit",
					"ypm.ue.calculateShippingCharge.class");
			throw yex;
		} finally {
			// The timer is closed on every path, including the early null return and thrown
			// exceptions.
			_cat.endTimer("calculateShippingChargeUE");
		}
	}
}
