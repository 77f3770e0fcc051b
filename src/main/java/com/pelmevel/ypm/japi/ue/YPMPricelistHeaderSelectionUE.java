package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMPricelistHeaderSelectionUE {

	/**
	 * This UE is used to return a list of Pricelist Headers as per the input
	 * provided.
	 *
	 * @param env
	 * @param inDoc
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document selectPricelistHeaderList(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
