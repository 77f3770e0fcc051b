package com.pelmevel.ypm.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

public interface YPMValidateCouponUE {
	/**
	 * This userExit validates the coupon.
	 *
	 * @param env
	 *            YFS Environment
	 * @param inDoc
	 *            The InputXML
	 * @return Document
	 * @throws YFSUserExitException
	 */
	public Document validateCoupon(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException;
}
