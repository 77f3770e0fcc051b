// Stand-in for the platform's currency helper (com.pelmevel.util); written from how YPM calls it.
package com.pelmevel.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;
import java.util.Currency;

public class YFCCurrencyUtils {
	/** A currency is valid when it is an ISO 4217 code the JDK knows (for every organization); otherwise YCP0003. */
	public void validateCurrency(YFSContext ctx, String currency, String organizationCode) {
		boolean known = false;
		if (!YFCObject.isVoid(currency))
			for (Currency c : Currency.getAvailableCurrencies())
				if (c.getCurrencyCode().equals(currency))
					known = true;
		if (!known) {
			YFCException yex = new YFCException("YCP0003");
			yex.setAttribute("Currency", currency);
			yex.setAttribute("OrganizationCode", organizationCode);
			throw yex;
		}
	}
}
