/*
 * Creates, modifies or deletes one entity described by an XML element, then returns that entity as
 * XML. Subclasses supply the entity lookup, field loading and deletion, and may override the
 * before-hooks, which run ahead of the change. A "Delete" Operation deletes; otherwise the
 * record's newness picks insert or modify, and a contradicting Operation throws. afterManage
 * renders the result through the API template for the entity.
 */
package com.pelmevel.ypm.business.pricelist;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

public abstract class YPMManageEntityApi<T extends YFCEntity>
{
	protected abstract T getEntity(YFSContext oCtx,YFCElement inDocElem);
    public YFCDocument manageEntity(YFSContext oCtx,YFCElement inDocElem) {
		return manageEntity(oCtx,getEntity(oCtx,inDocElem),inDocElem);
	}
	/**
	 * A missing or other Operation value simply follows the record's newness; only an explicit
	 * "Modify" on a new record (YFC0002) or "Create" on an existing one (YFC0001) is rejected.
	 */
	private YFCDocument manageEntity(YFSContext oCtx,T oEntity,YFCElement inDocElem)
	{
	    try {
			String sOperation = inDocElem.getAttribute("Operation");

			if(YFCObject.equals(sOperation,"Delete")) {manageDelete(oCtx,oEntity,inDocElem);}
			else {
				if(oEntity.isNewRecord()){
					if(YFCObject.equals(sOperation,"Modify")) {throw new YFCException("YFC0002",inDocElem.getString());}
					beforeInsert(oCtx, oEntity, inDocElem);
					// Overwritten so afterManage receives the operation actually performed even
					// when the attribute was absent.
					sOperation = "Create";
				}else{
					if(YFCObject.equals(sOperation,"Create")) throw new YFCException("YFC0001",inDocElem.getString());
					beforeModify(oCtx, oEntity, inDocElem);
					sOperation = "Modify";
				}
			    loadAndUpdateEntity(oEntity, inDocElem);
			}
	        return afterManage(oCtx,sOperation,oEntity,inDocElem);

		}catch(YFCException yex) {
	        // Rethrown unchanged so its error code is not wrapped by the generic Exception handler
	        // below.
	        throw yex;
	    } catch(Exception ex)      	{
	        throw new YFCException(ex);
	    } catch(Throwable t)		{
	        t.printStackTrace();
	        throw new YFCException(t.getClass().getName(),t.getMessage());
	    }
	}
	protected abstract void loadAndUpdateEntity(T oEntity,YFCElement inDocElem);
	protected abstract void deleteEntity(T oEntity);
	private void manageDelete(YFSContext oCtx,T oEntity,YFCElement inDocElem)  throws Exception
	{
	    // Deleting a record that does not exist yet reports the same YFC0002 code as modifying
	    // one.
	    if(oEntity.isNewRecord()) throw new YFCException("YFC0002",inDocElem.getString());
	    beforeDelete(oCtx, oEntity, inDocElem);
	    deleteEntity(oEntity);
	}
	protected void beforeDelete(YFSContext oCtx,T oEntity,YFCElement inDocElem) {}
	protected void beforeInsert(YFSContext oCtx,T oEntity,YFCElement inDocElem){}
	protected void beforeModify(YFSContext oCtx,T oEntity,YFCElement inDocElem){}
	protected YFCDocument afterManage(YFSContext oCtx,String sOperation,T oEntity,YFCElement inDocElem){
        // An entity whose XML name is "Price" looks up the template "managePrice"; with no
        // template, getXML receives null.
        String sAPIName = "manage"+oEntity.getDBHomeInstance().getXMLName();
        YFCDocument templateDoc = YCPTemplateManager.getInstance().getAPITemplate(oCtx, sAPIName, inDocElem.getOwnerDocument(),null);
        YFCDocument outDoc = YFCDocument.createDocument(inDocElem.getOwnerDocument().getLocale());
        YFCElement outDocElem = oEntity.getXML(outDoc, (templateDoc==null) ? null : templateDoc.getDocumentElement());
        outDoc.appendChild(outDocElem);
        return outDoc;
    }
}
