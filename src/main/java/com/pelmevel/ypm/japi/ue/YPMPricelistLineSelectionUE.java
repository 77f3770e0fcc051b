package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMPricelistLineSelectionUE {

	/**
	 * This UE is used to return a list of Pricelist Lines as per the input
	 * provided.
	 * 
	 * @param env
	 * @param inDoc
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document selectPricelistLine(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
