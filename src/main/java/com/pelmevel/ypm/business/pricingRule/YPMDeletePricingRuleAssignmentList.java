package com.pelmevel.ypm.business.pricingRule;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.List;

/**
* This API is exposed to delete list of Pricing Rule Assignments.
* This takes the delete criteria as input and internally deletes all the assignments matching the filter.
*/

public class YPMDeletePricingRuleAssignmentList   {

    private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMDeletePricingRuleAssignmentList.class);

    public static YPMDeletePricingRuleAssignmentList _instance = new YPMDeletePricingRuleAssignmentList();

    private YPMDeletePricingRuleAssignmentList(){
      super();
    }

    public static YPMDeletePricingRuleAssignmentList getInstance() {
      return _instance;
    }
    
    /**
    * This is the method implementation for the Pricing Rule Assignment Deletion.
    * The input is the reduced filter criteria for the Delete Assignment. The Delete
    * Criteria is based on the details of Assignment ( not Rule).
    * @param oCtx
    * @param inDoc
    * @return inDoc
    */
    public YFCDocument deletePricingRuleAssignmentList(YFSContext oCtx, YFCDocument inDoc) {
      YPM_Pricing_Rule_AssignmentDBHome praDBHome = YPM_Pricing_Rule_AssignmentDBHome.getInstance();
      
      YFCElement inDocElem = inDoc.getDocumentElement();
      // The caller's flag is saved so the finally block can put it back after the deletes.
      boolean bOldVal = oCtx.isDataSecurityExtensionDisabled();
      PLTQueryBuilder pltQryBuilder = 
          new YFCQueryBuilder().getWhereClausePS(
                    praDBHome.getWhereClauseNodePS(oCtx, inDocElem));
      
      // An absent or blank MaximumRecords means no limit on the number of assignments fetched.
      int maxRecords = Integer.MAX_VALUE;
      if(inDocElem.hasAttribute("MaximumRecords")
          && !"".equals(inDocElem.getAttribute("MaximumRecords").trim())
              )
      {
        maxRecords = inDocElem.getIntAttribute("MaximumRecords");
      }
      
      List<YPM_Pricing_Rule_Assignment> oPRAList = praDBHome.listWithWhere(oCtx, pltQryBuilder, maxRecords);
      // The query above runs under the caller's setting. The deletes run with the data security
      // extension enabled, whatever the caller had set.
      oCtx.setDataSecurityExtensionDisabled(false);

      try {
        Iterator<YPM_Pricing_Rule_Assignment> iter = oPRAList.iterator();
        while(iter.hasNext())
        {
          YPM_Pricing_Rule_Assignment oPRA = iter.next();
          oPRA.deleteRecursive();
        }
        // The count is written onto the input document, which is what this method returns. It is 0
        // when nothing matched.
        inDoc.getDocumentElement().setAttribute("NumberOfRecordsDeleted", oPRAList.size());
        _cat.verbose(" Number of assignments deleted are : " + oPRAList.size());
      } finally {
        oCtx.setDataSecurityExtensionDisabled(bOldVal);
      }
      return inDoc;
    }

}
