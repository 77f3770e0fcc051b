/*
 * Prices one priceable entity in a fixed order: an externalization hook that can supply the whole
 * result, a primary price check, an optional rule run, then an override hook. One price method
 * writes results into the entity's priced entity, while the other takes an XML input document,
 * builds the priceable with getPriceableFor and returns an output document. Subclasses supply the
 * hooks and the rule factory. runRules creates state from the state factory, attaches it to the
 * priced entity, runs the rules for the pricing date, then releases the state.
 */
package com.pelmevel.ypm.business.cartPricer.bizAPI;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.comergent.appservices.rulesEngine.RuleEngine;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.cartPricer.api.IPricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.IPricingStateFactory;
import com.pelmevel.ypm.business.cartPricer.api.IYPMPricer;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.apps.YPMPricingStateFactory;

import java.util.ArrayList;

public abstract class YPMEntityPricer implements IYPMPricer {
	private static YFCLogCategory _cat = YFCLogCategory
			.instance(YPMEntityPricer.class);

	@Override
	public void price(YFSContext oCtx, IYPMPriceableEntity priceable) {
		// 1) external pricing call if any.
		YFCDocument outDoc = invokeExternalizationUE(oCtx, priceable, null/* no API input document */);
		// A non-null externalization result fills the priced entity and skips primary pricing,
		// rules and the override hook.
		if (outDoc != null) {
			priceable.getPricedEntity().readXML(outDoc.getDocumentElement());
			return;
		}

		// 2) check primary pricing.
		checkPrimaryPrice(oCtx, priceable);

		// 3) run rules
		if (instantiateAndRunRules(priceable)) {
			runRules(oCtx, priceable);
		}

		// 4) override pricing call; its output is read into the priced entity.
		outDoc = invokeOverrideUE(oCtx, priceable);
		// The override hook runs after the rules, so its document is the last one read into the
		// priced entity.
		if (outDoc != null) {
			priceable.getPricedEntity().readXML(outDoc.getDocumentElement());
		}
	}

	@Override
	public YFCDocument price(YFSContext oCtx, YFCDocument inDoc) {
		try {
			_cat.beginTimer("getItemPrice");

			// This priceable is built from the input document, which is also passed to the
			// externalization hook, unlike the entity-based price call.
			IYPMPriceableEntity priceable = getPriceableFor(oCtx, inDoc);

			// 1) external pricing call if any.
			YFCDocument outDoc = invokeExternalizationUE(oCtx, priceable, inDoc);
			if (outDoc != null) {
				return outDoc;
			}

			// 2) check primary pricing.
			checkPrimaryPrice(oCtx, priceable);

			// 3) run rules
			if (instantiateAndRunRules(priceable)) {
				runRules(oCtx, priceable);
			}

			// 4) override pricing call
			outDoc = invokeOverrideUE(oCtx, priceable);
			// A non-null override document is returned as it stands, and getAPIOutput is not
			// called.
			if (outDoc != null) {
				return outDoc;
			}

			return getAPIOutput(oCtx, inDoc, priceable);
		} finally {
			// Ending the timer in finally keeps it balanced even when a hook or rule throws.
			_cat.endTimer("getItemPrice");
		}

	}

	protected abstract YFCDocument invokeOverrideUE(
	YFSContext oCtx, IYPMPriceableEntity priceable);

	protected abstract YFCDocument invokeExternalizationUE(
	YFSContext oCtx, IYPMPriceableEntity priceable, YFCDocument inDoc);

	protected abstract YFCDocument getAPIOutput(
	YFSContext oCtx, YFCDocument inDoc, IYPMPriceableEntity priceable);

	/* Used only by the price(YFSContext oCtx, YFCDocument inDoc) call */
	protected abstract IYPMPriceableEntity getPriceableFor(/* Detect or create the Priceable based on the input */
	YFSContext oCtx, YFCDocument inDoc);

	/* Returns whether the pricing rules are to be run */
	protected abstract boolean instantiateAndRunRules(
	IYPMPriceableEntity priceable);

	protected abstract void checkPrimaryPrice(
	YFSContext oCtx, IYPMPriceableEntity priceable);

	private void runRules(YFSContext oCtx, IYPMPriceableEntity priceable) {
		ArrayList<IRule> rules = new ArrayList<IRule>();

		IPricingStateFactory stateFactory = getPricingStateFactory();

		// A fresh state is built for each rule run and is released by the same factory at the end.
		IPricingState state = stateFactory.getState(oCtx, priceable, this);

		/*
		 * Now that state is in place, we can set the state in YPMPricedEntity
		 */
		priceable.getPricedEntity().setRuleState(state);

		IPricingRuleFactory ruleFactory = getPricingRuleFactory();

		RuleEngine ruleEngine = new RuleEngine();

		rules.addAll(ruleFactory.getRules(oCtx, priceable));
		if (_cat.isVerboseEnabled()) {
			_cat.verbose("Starting state: ");
			_cat.verbose(state.toString());
			_cat.verbose("Running rules....");
		}

		// A YFCException is rethrown unchanged so it is not wrapped twice, and any other exception
		// is wrapped in one.
		try {
			ruleEngine.runRules(state, rules, priceable.getPricing_Date(),
					true);
		} catch (YFCException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFCException(ex);
		}

		if (_cat.isVerboseEnabled()) {
			_cat.verbose("Ending state: ");
			_cat.verbose(state.toString());
			_cat.verbose("Done.");
		}

		stateFactory.releaseState(state, this, priceable);

	}

	/**
	 * A new factory is made on each call, and subclasses can override this to supply their own.
	 */
	protected IPricingStateFactory getPricingStateFactory() {
		return new YPMPricingStateFactory();
	}

	protected abstract IPricingRuleFactory getPricingRuleFactory();

}
