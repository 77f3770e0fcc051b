package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMOverrideGetOrderPriceUE {

	/**
	 * This userexit is used to return different order prices.
	 * 
	 * @param env
	 *            YFS Environment
	 * @param inDoc
	 *            The InputXML
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document overrideGetOrderPrice(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
