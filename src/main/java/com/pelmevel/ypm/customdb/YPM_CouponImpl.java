package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

public class YPM_CouponImpl
	extends YPM_Coupon {
	
    @Override
	public boolean isExclusive()
	{
	    return equals( this.getIs_Exclusive(), "Y" );
	}
    
    @Override
    public YPM_Coupon  readXML(YFCElement par_element) {
	    
    	YPM_Coupon oldVal = super.readXML(par_element);
    	//If it is a new coupon, coupon id should not be blank.
    	if(isNewRecord() && YFCObject.isVoid(getCoupon_ID()) ){
    		YFCException yex = new YFCException("YPM10000");
    		yex.setAttribute("CouponID", "");
    		throw yex;
    	}
    	//If coupon id is being changed, it should not be blank.
    	if(!isNewRecord() && hasAttributeChanged("", "CouponID") && isVoid(getCoupon_ID()) ){
    		YFCException yex = new YFCException("YPM10002");
    		yex.setAttribute("CouponID", "");
    		throw yex;
    	}
    	
	    return oldVal;
	}
}
