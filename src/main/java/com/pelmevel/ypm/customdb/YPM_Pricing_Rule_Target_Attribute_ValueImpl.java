/*
 * Keeps a pricing rule's target attribute value consistent and checks it against the catalog
 * attribute it names. readXML first counts which of the three value attributes the incoming
 * element carries; two or more raise an error, while exactly one clears the other two stored
 * values before the superclass reads the element. getAttribute looks up the attribute definition
 * by the pricing rule organization's catalog organization plus domain, group and attribute IDs.
 * The two validity checks run that lookup on each call and return false when no row is found.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.shared.ycm.YCMAttributeValueInputStruct;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class YPM_Pricing_Rule_Target_Attribute_ValueImpl extends
		YPM_Pricing_Rule_Target_Attribute_Value {

	private static final YFCLogCategory _cat = YFCLogCategory
			.instance(YPM_Pricing_Rule_Target_Attribute_ValueImpl.class);

	/**
	 * This set identifies all the attributes associated with T_Attr_Value in
	 * pricing_rule_target_attr_value table.
	 */
	private static Set<String> valueAttrSet = new HashSet<String>();

	static {
		// These are XML attribute names, used both for element.getAttribute and for
		// setAttrForXMLName, so they must match the element's attribute names exactly.
		valueAttrSet.add("TargetAttributeDoubleValue");
		valueAttrSet.add("TargetAttributeIntegerValue");
		valueAttrSet.add("TargetAttributeValue");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value#readXML(
	 * com.pelmevel.yfc.dom.YFCElement)
	 */
	public YPM_Pricing_Rule_Target_Attribute_Value readXML(YFCElement element) {
		// nCount counts non-void value attributes and sAttrPassed keeps the last one seen;
		// sAttrPassed is only used when nCount is exactly 1, since any higher count throws below.
		int nCount = 0;
		String sAttrPassed = "";
		Iterator<String> iter = valueAttrSet.iterator();
		while (iter.hasNext()) {
			String sAttrName = iter.next();
			if (!YFCObject.isVoid(element.getAttribute(sAttrName))) {
				nCount++;
				sAttrPassed = sAttrName;
			}
		}

		// For example, TargetAttributeValue="Red" together with TargetAttributeIntegerValue="5"
		// gives nCount 2 and ends here with YPM10080.
		if (nCount > 1) {
			// The exception is filled from this object's current field values, not from the
			// element, because super.readXML has not applied the element yet.
			YFCException yex = new YFCException("YPM10080");
			yex.setAttribute("PricingRuleKey", getPricing_Rule_Key());
			yex
					.setAttribute("PricingRuleTargetAttributeValueKey",
							getPricing_Rule_Target_Attribute_Value_Key());
			yex.setAttribute("TargetAttributeDomainID",
					getTarget_Attribute_Domain_ID());
			yex.setAttribute("TargetAttributeGroupID",
					getTarget_Attribute_Group_ID());
			yex.setAttribute("TargetAttributeID", getTarget_Attribute_ID());
			yex.setAttribute("TargetAttributeValue",
					getTarget_Attribute_Value());
			yex
					.setAttribute(
							"TargetAttributeDoubleValue",
							getTarget_Attribute_Double_Value() == null ? ""
									: getTarget_Attribute_Double_Value()
											.toString());
			yex
					.setAttribute(
							"TargetAttributeIntegerValue",
							getTarget_Attribute_Integer_Value() == null ? ""
									: getTarget_Attribute_Integer_Value()
											.toString());
			throw yex;
		}

		// Set the non-required attributes to blank/null as appropriate.
		if (nCount > 0) {
			_cat.verbose("Attribute passed is :" + sAttrPassed);
			// The static set is copied so that removing the passed name does not shrink the shared
			// set for later calls.
			Set<String> attrSet = new HashSet<String>();
			attrSet.addAll(valueAttrSet);
			attrSet.remove(sAttrPassed);
			Iterator<String> iter1 = attrSet.iterator();
			while (iter1.hasNext()) {
				String sAttrName = iter1.next();
				if (equals(sAttrName, "TargetAttributeValue")) {
					_cat.verbose("Resetting " + sAttrName + " to: ''");
					/*
					 * The attribute is first set to some other string and then
					 * to the empty string, so that the previous value is
					 * overwritten.
					 */
					setAttrForXMLName(sAttrName, "xx");
					setAttrForXMLName(sAttrName, "");
				} else {
					// The numeric values are cleared with null through their typed setters rather
					// than through setAttrForXMLName.
					_cat.verbose("Resetting " + sAttrName + " to: null");
					if (equals(sAttrName, "TargetAttributeDoubleValue"))
						setTarget_Attribute_Double_Value(null);
					else if (equals(sAttrName, "TargetAttributeIntegerValue"))
						setTarget_Attribute_Integer_Value(null);
					else {
						setAttrForXMLName(sAttrName, "xx");
						setAttrForXMLName(sAttrName, null);
					}
				}
			}
		}
		// Clearing happens first so that only the one passed value survives once the superclass
		// applies the element; with nCount 0 nothing is cleared and the stored values stay as they
		// were.
		return super.readXML(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value#getAttribute()
	 */
	public YFS_Attribute getAttribute() {
		YFS_AttributeDBHome attrDBHome = YFS_AttributeDBHome.getInstance();
		PLTQueryBuilder attrWhereClause = new PLTQueryBuilder(attrDBHome, true);

		// The organization compared is the catalog organization of the pricing rule's
		// organization. Null domain, group or attribute IDs are compared as the empty string.
		attrWhereClause.appendString(
				attrDBHome.getColumnName("OrganizationCode"),
				"=",
				YCPFactory.getInstance()
						.getOrganization((YFSContext) getDBContext(),
								getPricingRule()
										.getOrganization_Code())
						.getCatalog_Organization_Code())
				.appendAND().appendString(
						attrDBHome
								.getColumnName("AttributeDomainID"),
						"=",
						getTarget_Attribute_Domain_ID() == null ? ""
								: getTarget_Attribute_Domain_ID()).appendAND()
				.appendString(
						attrDBHome
								.getColumnName("AttributeGroupID"),
						"=",
						getTarget_Attribute_Group_ID() == null ? ""
								: getTarget_Attribute_Group_ID()).appendAND()
				.appendString(
						attrDBHome
								.getColumnName("AttributeID"),
						"=",
						getTarget_Attribute_ID() == null ? ""
								: getTarget_Attribute_ID());

		// Callers below treat a null result as "not valid" rather than failing.
		return attrDBHome.selectWithWhere(
				getDBContext(), attrWhereClause);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value#isAssignedValueValid
	 * ()
	 */
	public boolean isAssignedValueValid() {
		YFS_Attribute oAttribute = getAttribute();
		// Each call runs a new database query through getAttribute; the assigned-value check gets
		// all three stored values and the current context.
		return oAttribute == null ? false : oAttribute
				.isAssignedValueValid((YFSContext) getDBContext(),
						getTarget_Attribute_Value(),
						getTarget_Attribute_Double_Value(),
						getTarget_Attribute_Integer_Value());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value#isAttributeValidForPricing
	 * ()
	 */
	public boolean isAttributeValidForPricing() {
		YFS_Attribute oAttribute = getAttribute();
		return oAttribute == null ? false : oAttribute.IsAttributeValidForPricingRule();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value#
	 * getAttributeValueInputStruct()
	 */
	public YCMAttributeValueInputStruct getAttributeValueInputStruct() {
		// Arguments go in attribute ID, group ID, domain ID order, followed by the string, double
		// and integer values.
		return new YCMAttributeValueInputStruct(getTarget_Attribute_ID(),
				getTarget_Attribute_Group_ID(),
				getTarget_Attribute_Domain_ID(), getTarget_Attribute_Value(),
				getTarget_Attribute_Double_Value(),
				getTarget_Attribute_Integer_Value());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value#
	 * toString()
	 */
	public String toString() {
		// Produces text such as "TADID:D1,TAGID:G1,TAID:A1,TAV:Red,TADV:VOID,TAIV:VOID", with
		// "VOID" standing in for any value that YFCObject.isVoid rejects.
		StringBuffer sbuf = new StringBuffer(50);
		sbuf.append("TADID:").append(
				getTarget_Attribute_Domain_ID());
		sbuf.append(",TAGID:").append(
				getTarget_Attribute_Group_ID());
		sbuf.append(",TAID:").append(
				getTarget_Attribute_ID());
		sbuf.append(",TAV:").append(
				YFCObject.isVoid(getTarget_Attribute_Value()) ? "VOID"
						: getTarget_Attribute_Value());
		// The cast to Object gives the conditional a common type with the "VOID" string, so
		// append(Object) prints the number.
		sbuf.append(",TADV:").append(
				YFCObject.isVoid(getTarget_Attribute_Double_Value()) ? "VOID"
						: (Object) getTarget_Attribute_Double_Value());
		sbuf.append(",TAIV:").append(
				YFCObject.isVoid(getTarget_Attribute_Integer_Value()) ? "VOID"
						: (Object) getTarget_Attribute_Integer_Value());
		return sbuf.toString();
	}

}
