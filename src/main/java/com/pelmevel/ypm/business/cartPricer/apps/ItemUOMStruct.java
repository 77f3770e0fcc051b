/*
 * Pairs an item ID with a unit of measure as a value whose identity is the string key
 * "itemID::UOM". Two instances with the same pair are therefore equal and hash alike, so they work
 * as set or map keys.
 */
package com.pelmevel.ypm.business.cartPricer.apps;

import com.pelmevel.yfc.core.YFCObject;

public class ItemUOMStruct extends YFCObject {

	private String sItemID = "";
	private String sUOM = "";
	
	public ItemUOMStruct(String sItemID, String sUOM){
		this.sItemID = isVoid(sItemID) ? "" : sItemID;
		this.sUOM = isVoid(sUOM) ? "" : sUOM;
	}

	/**
	 * Parts that isVoid rejects become empty, so constructKey(null, "EA") yields "::EA".
	 */
	public static final String constructKey(String sItemID, String sUOM){
		return (isVoid(sItemID) ? "" : sItemID) +
		              "::" + (isVoid(sUOM) ? "" : sUOM);
	}
	
	public Object getKey(){
		
		return constructKey(this.sItemID, this.sUOM);
	}
	
	public int hashCode(){
		
		return this.getKey().hashCode();
	}

	public boolean equals(Object o){
		
		if((o != null) && (o instanceof ItemUOMStruct)){
			
			ItemUOMStruct other = (ItemUOMStruct) o;
			return YFCObject.equals(this.getKey(), other.getKey());
		}
		return false;
	}

	public String getItemID(){
		
		return this.sItemID;
	}
	
	public String getUOM(){
		
		return this.sUOM;
	}
	
	public String toString(){
		
		return getKey().toString();
	}
}
