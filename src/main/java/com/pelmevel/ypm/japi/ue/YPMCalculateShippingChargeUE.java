package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMCalculateShippingChargeUE {

	/**
	 * This userexit is called in order to calculate the shipping charges
	 * for the Order.
	 * 
	 * @param env
	 *            YFS Environment
	 * @param inDoc
	 *            The InputXML
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document calculateShippingCharge(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
