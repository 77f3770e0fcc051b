// Stand-in for the platform's fact resolver (com.sterlingcommerce.woodstock.util.frame.colony.util); linked "[a.b.c]"
// attributes are not used by YPM's callers here, so resolving leaves the input as it is.
package com.sterlingcommerce.woodstock.util.frame.colony.util;

import com.pelmevel.yfc.dom.YFCElement;

public class FactResolverFactory {
	private static final FactResolverFactory INSTANCE = new FactResolverFactory();
	private static final FactResolver RESOLVER = new FactResolver();

	public static FactResolverFactory getInstance() {
		return INSTANCE;
	}

	public FactResolver getFactResolver() {
		return RESOLVER;
	}

	public static class FactResolver {
		public void resolveFactsForEntity(Object poolResolver, String entityName, YFCElement input) {
		}
	}
}
