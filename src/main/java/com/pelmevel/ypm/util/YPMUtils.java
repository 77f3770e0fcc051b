package com.pelmevel.ypm.util;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfs.common.YFSRuleManager;

/**
 * Utility class for the YPM layer.
 */

public class YPMUtils
{
    private static final YFCLogCategory cat = YFCLogCategory.instance(YPMUtils.class);

    /** Get the Pricing_Organization_Code for the Organization from the database using YCP.
     * 
     * @param oEnv 
     * @param sOrgCode
     * 
     * @return String
     */
    public static String getPricingOrganizationCode(YFSContext oEnv, String sOrgCode) {
        
        try {
            cat.beginTimer("getPricingOrganizationCode");
             if (YFCLogManager.verboseEnabled) {
                 cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sOrgCode);
            } // end if
            
            String sPricingOrgCode = "";
            
            if(!YFCObject.isVoid(sOrgCode))
            {
                YFS_Organization oOrganization = YCPFactory.getInstance()
                .getOrganization(oEnv, sOrgCode);
                sPricingOrgCode = oOrganization.getPricing_Organization_Code();
            }
            
            return sPricingOrgCode;
        } finally {
            cat.endTimer("getPricingOrganizationCode");
        } // end finally
    }    
    
    public static boolean runRulesInCatalogPricing(YFSContext oCtx, String enterpriseCode) {
        YFCDataBuf oDataBuf = new YFCDataBuf();
        oDataBuf.append("EnterpriseCode", enterpriseCode);
        String sEnabled = YFSRuleManager.getSystemRules(oCtx, oDataBuf,
        "Pricing", "RUN_RULES_IN_CATALOG_PRICING");
        return YFCObject.equals("Y", sEnabled);
    }
  
    /**
     * Returns true if line adjustment distribution is enabled for the passed
     * organization and false otherwise.
     * 
     * @param oCtx YFSContext object that is passed with every inbound request.
     * @param orgCode the organization code at which distribution is checked.
     *
     * @return true if distribution is enabled.
     */
    public static boolean isLineDistributionEnabled(YFSContext oCtx, String orgCode) {
      orgCode = getPricingOrganizationCode(oCtx, orgCode);
      YFCDataBuf oDataBuf = new YFCDataBuf();
      oDataBuf.append("EnterpriseCode", orgCode);
      String sEnabled = YFSRuleManager.getSystemRules(oCtx, oDataBuf,
          "Pricing", "YPM_DISTRIBUTE_LINE_ADJUSTMENTS");
      return "Y".equals(sEnabled);
    }
  }
