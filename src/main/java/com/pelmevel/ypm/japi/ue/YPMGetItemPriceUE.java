package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMGetItemPriceUE {

	/**
	 * Returns the price of an item.
	 * 
	 * @param env
	 *            YFS Environment
	 * @param inDoc
	 *            The InputXML
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document getItemPrice(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
