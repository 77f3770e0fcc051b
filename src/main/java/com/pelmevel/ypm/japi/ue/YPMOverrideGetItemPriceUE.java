package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMOverrideGetItemPriceUE {

	/**
	 * This userexit is used to return a different item price.
	 * 
	 * @param env
	 *            YFS Environment
	 * @param inDoc
	 *            The InputXML
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document overrideGetItemPrice(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
