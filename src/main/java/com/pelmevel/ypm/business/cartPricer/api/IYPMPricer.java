/*
 * Declares two pricing entry points that share a YFSContext: one prices a priceable entity in
 * place, and the other maps an input document to an output document.
 */
package com.pelmevel.ypm.business.cartPricer.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;

public interface IYPMPricer
{
	public void price(YFSContext oCtx,
			IYPMPriceableEntity priceable);

	public YFCDocument price(YFSContext oCtx, YFCDocument inDoc);

}
