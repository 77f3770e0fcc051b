package com.pelmevel.ypm.business.price.item.priced;

import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedItem;
import com.pelmevel.shared.ypm.priced.YPMPricedItemLine;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.price.YPMPricedEntity;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the implementation of YPMPricedItemLine
 * interface. A Priced Item Line contains all the Pricing
 * information about the item.
 */
public class YPMPricedItemLineImpl extends YPMXMLAwareSupport implements YPMPricedItemLine {

	//The corresponding Input Priceable Entity
	private IYPMPriceableEntityLine priceableLine = null;
	//Index of this line in the collection of LineItems
	private int lineIndex = -1;
	private YPMPricedEntity pricedEntity = null;

	private YFSContext oCtx = null;

	/**
	 * Creates an instance of YPMPricedItemLineImpl.
	 *
	 * @param oCtx			YFSContext object
	 * @param lineIndex		Index of this line in the collection of LineItems
	 * @param lineItem		The single line of a PriceableEntity
	 * @param pricedEntity  The PricedEntity
	 */
	public YPMPricedItemLineImpl(YFSContext oCtx, int lineIndex, IYPMPriceableEntityLine lineItem, YPMPricedEntity pricedEntity) {

		this.pricedEntity = pricedEntity;
		this.priceableLine = lineItem;
		this.lineIndex = lineIndex;
		this.oCtx = oCtx;
	}

	/**
	 * Returns a reference to the PriceableLine corresponding to this PricedItemLine
	 *
	 */
	protected IYPMPriceableEntityLine getPriceableLine() {
		return priceableLine;
	}

	/**
	 * Returns a reference to the PricedEntity
	 *
	 */
	protected YPMPricedEntity getPricedEntity() {
		return pricedEntity;
	}

	private YPM_Pricelist_Header childPLH = null;
	/**
	 * For internal use only.
	 *
	 */
	public YPM_Pricelist_Header getChild_Pricelist_Header() {
		return childPLH;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setChild_Pricelist_Header(YPM_Pricelist_Header plh) {
		childPLH = plh;
	}

	private Double linePrice = null;
	/**
	 * For internal use only.
	 *
	 */
	public Double getLine_Price() {
		if (linePrice != null)
			return linePrice;
		if (pricedEntity.getRuleState() == null) {
			linePrice = this.getExtended_Price();
	    } else {
	    	linePrice = this.getNumericValue("linePrice");
	    }
		return linePrice;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setLine_Price(Double amount) {
		this.linePrice = amount;
	}

	private YPM_Pricelist_Line pricelistLine = null;
	/**
	 * For internal use only.
	 *
	 */
	public YPM_Pricelist_Line getSelected_Pricelist_Line() {
		return this.pricelistLine;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setSelected_Pricelist_Line(YPM_Pricelist_Line pricelistLine) {
		this.pricelistLine = pricelistLine;
	}

	private Double listPrice = null;
	/**
	 * For internal use only.
	 *
	 */
	// Without a child pricelist header the list price is the selected line's list price.
	// With one, the selected line's absolute adjustment is added to it; a percent
	// adjustment, if present, takes precedence.
	public Double getList_Price() {
		if (listPrice != null)
			return listPrice;

		if (getUnit_Price() != null) {
			YPM_Pricelist_Header childPlHdr = getChild_Pricelist_Header();
			YPM_Pricelist_Line pricelistLine = getSelected_Pricelist_Line();

		  	if (pricelistLine ==null) {
		  		listPrice = null;
		  	} else if (childPlHdr == null) {
				listPrice = pricelistLine.getList_Price();
			} else {
				Double baseListPrice = pricelistLine.getList_Price();
				Double absAdj = pricelistLine.getAbsolute_Adjustment();
				Double percentAdj = pricelistLine.getPercent_Adjustment();
				listPrice = baseListPrice;

				if (absAdj != null)
					listPrice = baseListPrice + absAdj.doubleValue();

				if (percentAdj != null)
					listPrice = baseListPrice + baseListPrice * (percentAdj.doubleValue()/100.0);
			}
		}
		return listPrice;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setList_Price(Double amount) {
		this.listPrice = amount;
	}

	private Double percentAdjustment = null;
	/**
	 * For internal use only.
	 *
	 */
	public Double getPercent_Adjustment() {
		if (percentAdjustment != null)
			return percentAdjustment;

		if (getUnit_Price() != null) {
			YPM_Pricelist_Header childPlHdr = getChild_Pricelist_Header();
			YPM_Pricelist_Line pricelistLine = getSelected_Pricelist_Line();

			if (childPlHdr != null) {
				percentAdjustment = childPlHdr.getPercent_Adjustment_Override();
			} else if (pricelistLine != null) {
				percentAdjustment = pricelistLine.getPercent_Adjustment();
			}
		}
		return percentAdjustment;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setPercent_Adjustment(Double amount) {
		this.percentAdjustment = amount;
	}

	private Double absoluteAdjustment = null;
	/**
	 * For internal use only.
	 *
	 */
	public Double getAbsolute_Adjustment() {
		if (absoluteAdjustment != null)
			return absoluteAdjustment;

		if (getUnit_Price() != null) {
			YPM_Pricelist_Header childPlHdr = getChild_Pricelist_Header();
			YPM_Pricelist_Line pricelistLine = getSelected_Pricelist_Line();

			if (childPlHdr != null) {
				absoluteAdjustment = childPlHdr.getAbsolute_Adjustment_Override();
			} else if (pricelistLine != null) {
				absoluteAdjustment = pricelistLine.getAbsolute_Adjustment();
			}
		}
		return absoluteAdjustment;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setAbsolute_Adjustment(Double amount) {
		this.absoluteAdjustment = amount;
	}

	private Double unitPrice = null;
	/**
	 * For internal use only.
	 *
	 */
	public Double getUnit_Price() {
		return unitPrice;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setUnit_Price(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	protected Double getNumericValue(String propertyName) {
		if (getUnit_Price() != null && pricedEntity.getRuleState() != null) {
			StringBuffer path = new StringBuffer("line[").append(lineIndex).append("]");

			IPricingState state = pricedEntity.getRuleState();
			IStateEntry numericStateEntry = state.getStateEntry(path.toString(), propertyName);
			if (numericStateEntry != null && numericStateEntry.getProperty() != null) {
				_cat.verbose("property: " + propertyName + " for line: " + lineIndex + " is " +
								 numericStateEntry.getProperty().getValue());
				return (Double) numericStateEntry.getProperty().getValue();
			}
			else
				return null;
		}
		else {
			return null;
		}
	}

	private String itemID = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getItem_Id() {
		if (itemID == null)
			itemID = priceableLine.getItem_Id();
		return itemID;
	}

	private String lineID = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getLine_Id() {
		if (lineID == null)
			lineID = priceableLine.getLine_Id();
		return lineID;
	}

	private Double quantity = null;
	/**
	 * For internal use only.
	 *
	 */
	public Double getQuantity() {
		if (quantity == null)
			quantity = priceableLine.getQuantity();
		return quantity;
	}

	private String uom = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getUom() {
		if (uom == null)
			uom = priceableLine.getUom();
		return uom;
	}

	private Double extendedPrice = null;
	/**
	 * For internal use only.
	 *
	 */
	public Double getExtended_Price() {
		if (extendedPrice != null)
			return extendedPrice;

		if (getUnit_Price() != null) {
			if (pricedEntity.getRuleState() != null) {
				extendedPrice = this.getNumericValue("extendedPrice");
			} else {
				Double unitPrice = getUnit_Price();
				extendedPrice = new Double(unitPrice.doubleValue() * getQuantity().doubleValue());

				String enterpriseCode = ((YPMPricedItem)pricedEntity).getEnterprise_Code();

				if (extendedPrice != null)
					extendedPrice = new Double(YFCDoubleUtils.roundOff(
							extendedPrice.doubleValue(),
							YPMFactory.getInstance().getCache(oCtx).getTotalPrecision(oCtx, enterpriseCode)));
			}
		}

		return extendedPrice;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setExtended_Price(Double amount) {
		this.extendedPrice = amount;
	}

	private Double lineAdjustment = null;
	/**
	 * For internal use only.
	 *
	 */
	public Double getLine_Adjustment() {
		if (lineAdjustment != null)
			return lineAdjustment;

		if (getUnit_Price() != null) {
			if (pricedEntity.getRuleState() == null) {
				lineAdjustment = new Double(0.0);
			} else {
				lineAdjustment = this.getNumericValue("lineAdjustment");
			}
		}
		return lineAdjustment;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setLine_Adjustment(Double amount) {
		this.lineAdjustment = amount;
	}


	/**
	 * For internal use only.
	 *
	 */
	// Adds the child pricelist header key and, if the template asks for it,
	// the child pricelist header to the SelectedPricelistLine element.
	public YFCElement getXML(YFCDocument outDoc, YFCElement template, String elementName) {
		YFCElement outElem = super.getXML(outDoc, template, elementName);

		YFCElement selectedPLL = outElem.getChildElement("SelectedPricelistLine");

		if (selectedPLL != null && ((template == null) ||
				template.getChildElement("SelectedPricelistLine").hasAttribute("ChildPricelistHeaderKey"))) {
			//add ChildPricelistHeaderKey attribute on SelectedPricelistLine
            selectedPLL.setAttribute("ChildPricelistHeaderKey", "");

			if (getChild_Pricelist_Header() != null)
				selectedPLL.setAttribute("ChildPricelistHeaderKey", getChild_Pricelist_Header().getPricelist_Header_Key());
		}

		if ((selectedPLL != null) && (getChild_Pricelist_Header() != null) && (template != null)) {
			YFCElement tmplChildPricelistHeader = template.getChildElement("SelectedPricelistLine").getChildElement("ChildPricelistHeader");
			if (tmplChildPricelistHeader != null) {
				YFCElement elemChildPricelistHeader = getChild_Pricelist_Header().getXML(outDoc, tmplChildPricelistHeader, "ChildPricelistHeader");
				selectedPLL.appendChild(elemChildPricelistHeader);
			}
		}

		return outElem;
	}


	private static Map<String, String> _attrMap = new HashMap<String, String>();

	/**
	 * For internal use only.
	 *
	 */
	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}

	private List<YPMAdjustment> lineAdjustmentList = null;

	static {
		_attrMap.put("LineID", "Line_Id");
		_attrMap.put("ItemID", "Item_Id");
		_attrMap.put("UnitOfMeasure", "Uom");
		_attrMap.put("ListPrice", "List_Price");
		_attrMap.put("PercentAdjustment", "Percent_Adjustment");
		_attrMap.put("AbsoluteAdjustment", "Absolute_Adjustment");
		_attrMap.put("UnitPrice", "Unit_Price");
		_attrMap.put("Quantity", "Quantity");
		_attrMap.put("ExtendedPrice", "Extended_Price");
		_attrMap.put("LineAdjustment", "Line_Adjustment");
		_attrMap.put("LinePrice", "Line_Price");
		_attrMap.put("LineAdjustments", "LineAdjustmentList");
		_attrMap.put("SelectedPricelistLine", "Selected_Pricelist_Line");
	}

	/**
	 * For internal use only.
	 *
	 */
	public List<YPMAdjustment> getLineAdjustmentList() {

		if (lineAdjustmentList == null && pricedEntity.getRuleState() != null) {
			return pricedEntity.getRuleState().getLineAdjustmentList(new Integer(lineIndex));
		} else {
			return lineAdjustmentList;
		}
	}

	/**
	 * For internal use only.
	 *
	 */
	public void setLineAdjustmentList(List<YPMAdjustment> lineAdjustmentList) {
		this.lineAdjustmentList = lineAdjustmentList;
	}

	public void readXML(YFCElement lineElem) {

		super.readXML(lineElem);

		YFCElement selectedPricelistLineElem = lineElem.getChildElement("SelectedPricelistLine");
		if (selectedPricelistLineElem != null) {
			String childPlHdrKey =
					selectedPricelistLineElem.getAttribute("ChildPricelistHeaderKey");
			if (!isVoid(childPlHdrKey)) {
				YPM_Pricelist_Header plHeader = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx, childPlHdrKey, null, null);
				if (plHeader == null) {
					plHeader = YPM_Pricelist_Header.newInstance(oCtx);
					plHeader.setPricelist_Header_Key(childPlHdrKey);
				}

				this.setChild_Pricelist_Header(plHeader);
			}
			lineElem.removeChild(selectedPricelistLineElem);
		}
	}


	protected Object getNewObjectForElementName(String sElementName) {

		if (equals(sElementName, "LineAdjustments"))
			return new ArrayList();

		if (equals(sElementName, "Adjustment"))
			return new YPMAdjustmentImpl(oCtx, getPriceableLine().getPriceableEntity(), getPriceableLine());

		if (equals(sElementName, "SelectedPricelistLine"))
			return YPM_Pricelist_Line.newInstance(oCtx);

		return null;
	}
}
