package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMGetOrderPriceUE {

	/**
	 * Returns the prices of an order.
	 * 
	 * @param env
	 *            YFS Environment
	 * @param inDoc
	 *            The InputXML
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document getOrderPrice(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
