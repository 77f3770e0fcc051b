/*
 * Holds a fixed set of string literals as public static final String fields, with no methods and
 * no state that changes.
 */
package com.pelmevel.ypm.business;

/**
 * Every field is a compile-time constant initialised from a literal, so Java copies its value into
 * each class that refers to it; after changing a value here, recompile every class that uses it,
 * or it will keep the old text.
 */
public class PricingRuleConstants
{

    /**
     * COLON is the same ":" that ends SKU_COLON and SKU_UOM_COLON, so joining SKU with COLON gives
     * the same text as SKU_COLON.
     */
    public static final String COLON = ":";
    /**
     * Some values start with a capital letter and others are lower camel case, and String.equals
     * is case-sensitive, so each value must be written with exactly the casing shown here.
     */
    public static final String ALWAYS_FIRES_RULE = "AlwaysFiresRule";

    public static final String LINE = "line";
    public static final String CART = "cart";
    public static final String AGGREGATED_DISPLAY_SHIP_CHARGE = "aggregatedDisplayShipCharge";
    public static final String DISPLAY_SHIP_CHARGE = "displayShipCharge";
    public static final String AGGREGATED_FINAL_SHIP_CHARGE = "aggregatedFinalShipCharge";
    public static final String FINAL_SHIP_CHARGE = "finalShipCharge";
    public static final String CART_CONTENTS_RULE = "CartContentsRule";
    public static final String SUM = "sum";

    /**
     * There are two flag spellings, "Y"/"N" and "true"/"false". Boolean.parseBoolean(YES) returns
     * false because it only accepts "true", ignoring case, so the two pairs cannot stand in for
     * each other.
     */
    public static final String YES = "Y";
    public static final String NO = "N";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public static final String FLAT_FEE_DISCOUNT_INDEX = "flatFeeDiscountIndex";
    public static final String IS_FLAT_FEE = "isFlatFee";
    public static final String TARGET_SKU = "targetSKU";
    public static final String TARGET_UOM = "targetUOM";
    public static final String SKU = "sku";
    public static final String UOM = "uom";
    public static final String COUPON_ID = "couponID";
    public static final String CURRENT_SUPPLIER_INDEX = "currentSupplierIndex";
    public static final String NUM_TEMP_DISCOUNT = "numTempDiscount";
    public static final String ABSOLUTE_DISCOUNT = "absoluteDiscount";
    public static final String DISCOUNT_TYPE = "discountType";

    public static final String RULE_KEY = "ruleKey";
    public static final String RULE_TYPE = "ruleType";
    public static final String RULE_NAME = "ruleName";
    public static final String RULE_DESCRIPTION = "ruleDescription";
    public static final String IS_COUPON = "isCoupon";
    public static final String IS_ABSOLUTE = "isAbsolute";

    public static final String ERROR_STRING = "errorString";
    public static final String QUANTITY = "quantity";
    public static final String PERCENT_DISCOUNT = "percentDiscount";
    public static final String FLAT_SHIP_FEE = "flatShipFee";
    public static final String EMPTY_STRING = "";

    public static final String VERTICAL_MARKET = "verticalMarket";
    public static final String PARTNER_TYPE = "partnerType";
    public static final String PARTNER_LEVEL = "partnerLevel";
    public static final String CUSTOMER_TYPE = "customerType";
    public static final String CURRENCY = "currency";
    /**
     * The value ends in a colon, so it acts as a prefix; for example, SKU_UOM_COLON + "A1" gives
     * "skuuom:A1", and SKU_COLON + "A1" gives "sku:A1".
     */
    public static final String SKU_UOM_COLON = "skuuom:";
    public static final String FINAL_TOTAL = "finalTotal";

    public static final String POST_ORDER_LEVEL_RULES_TOTAL = "postOrderLevelRulesTotal";

    public static final String DISCOUNT = "discount";
    public static final String SHIP_COMPLETE = "shipComplete";
    public static final String SHIPPING_METHOD = "shippingMethod";
    public static final String CART_TOTAL_SHIPPING_RULE = "CartTotalShippingRule";
    public static final String SUPPLIER_KEYS = "supplierKeys";
    public static final String SUPPLIER_SUBTOTAL = "supplierSubtotal";
    public static final String TOTAL = "total";
    public static final String COMPUTED_TAX = "computedTax";

    public static final String PERCENTAGE = "percentage";
    public static final String PRICE = "price";
    public static final String UNIT_PRICE = "unitPrice";
    public static final String LINE_PRICE = "linePrice";
    public static final String LINE_ADJUSTMENT = "lineAdjustment";

    public static final String SUPPLIER_ID = "supplierID";
    public static final String SKU_COUNT = "skuCount";
    public static final String NONE_SHIPPABLE = "noneShippable";
    public static final String SUPPLIER_NON_SHIPPABLE_SUBTOTAL = "supplierNonShippableSubtotal";
    public static final String SUPPLIER_SHIPPABLE_TOTAL = "supplierShippableTotal";
    public static final String EXTENDED_PRICE = "extendedPrice";
    public static final String FEATURE_LIST = "featureList";
    public static final String SKU_COLON = "sku:";
    public static final String ORDER_ADDRESS_STATE_CODE = "orderAddressStateCode";
    public static final String ORDER_ADDRESS_POSTAL_CODE = "orderAddressPostalCode";
    public static final String ORDER_ADDRESS_COUNTRY_CODE = "orderAddressCountryCode";
    public static final String ORDER_ADDRESS_CITY = "orderAddressCity";

    public static final String ORDER_ADDRESS_COUNTRY = "orderAddressCountry";
    public static final String SUPPLIER = "supplier";

    /**
     * Unlike the identifier-style values around it, this value is a readable phrase with spaces.
     */
    public static final String ERROR_INVALID_CURRENCY = "Pricing Engine Invalid Currency";

    public static final String IS_NON_TAXABLE = "isNonTaxable";
    public static final String PER_UNIT_DISCOUNT = "perUnitDiscount";
    public static final String TAXABLE_AMOUNT = "taxableAmount";
    public static final String NON_TAXABLE_AMOUNT = "nonTaxableAmount";

    public static final String DELIVERY_METHOD = "deliveryMethod";
    /**
     * The value "shipDiscountEligible" does not follow the field name's word order, so searching
     * the code for the name's wording will not find the literal.
     */
    public static final String ELIGIBLE_FOR_SHIPPING_DISCOUNT = "shipDiscountEligible";
    public static final String SUPPLIER_KEY = "supplierKey";
    public static final String ITEM_SHIPPING_DISCOUNT_RULE = "ItemShippingDiscountRule";

    public static final String ITEMS_SHIP_CHARGE = "itemsShipCharge";
    public static final String SHIPPING_CHARGE = "ShippingCharge";
    public static final String DISCOUNTABLE_SHIP_CHARGE = "discountableShipCharge";
    public static final String DISCOUNTED_SHIP_CHARGE = "discountedShipCharge";

    public static final String LINE_TOTAL = "lineTotal";
    public static final String ORDER_ADJUSTMENT = "orderAdjustment";
    public static final String SHIPPING_ADJUSTMENT = "shippingAdjustment";
    public static final String SHIPPING_CHARGE_ADJUSTMENT = "shippingChargeAdjustment";
    public static final String SHIPPING_SURCHARGE = "shippingSurcharge";

    /**
     * This has the same value as LINE_ADJUSTMENT. Equal string constants are interned, so
     * ITEM_ADJUSTMENT == LINE_ADJUSTMENT is true and the two fields cannot be told apart at run
     * time. Editing only one of them would make them differ.
     */
    public static final String ITEM_ADJUSTMENT = "lineAdjustment";
    public static final String MANUAL_ADJUSTMENT_PER_LINE = "manualAdjPerLine";
    public static final String MANUAL_ADJUSTMENT_PER_UNIT = "manualAdjPerUnit";
    public static final String ENTERPRISE_CODE = "EnterpriseCode";
    public static final String LINE_PRICE_TOTAL = "linePriceTotal";
    public static final String LINE_SHIPPING_ADJUSTMENT = "lineShippingAdjustment";
    public static final String LINE_SHIPPING_CHARGE_ADJUSTMENT = "lineShippingChargeAdjustment";
    public static final String ORDER_TOTAL = "orderTotal";
    /**
     * The value capitalises the "T" in "orderSubTotal", while SUPPLIER_SUBTOTAL uses
     * "supplierSubtotal", so the two cannot be built from a shared "subtotal" spelling.
     */
    public static final String ORDER_SUBTOTAL = "orderSubTotal";
    public static final String ORDER_RULE_ADJUSTMENT = "orderRuleAdjustmentTotal";
    public static final String ORDER_MANUAL_ADJUSTMENT = "orderManualAdjustment";

    /**
     * FEATURE_PRODUCT_MAP and PRODUCT_FEATURE_MAP differ only in word order ("ftrProdMap" against
     * "prodFtrMap"), so swapping them still compiles but gives the other value.
     */
    public static final String FEATURE_PRODUCT_MAP = "ftrProdMap";
    public static final String PRODUCT_FEATURE_MAP = "prodFtrMap";
    public static final String ITEM_LINE_INDEX_MAP = "itemLineIndexMap";
    public static final String LINE_INDEX_LIST = "lineIndexList";
    public static final String ALL_PASSED_MANUAL_RULES_LIST = "allPassedManualRulesList";

    /**
     * IS_PRICE_LOCKED, AGGREGATED_NON_LOCKED_QTY and NON_LOCKED share the "locked" wording but are
     * separate values, and none of them is a prefix of another.
     */
    public static final String IS_PRICE_LOCKED = "isPriceLocked";
    public static final String AGGREGATED_NON_LOCKED_QTY = "aggregatedNonLockedQty";
    public static final String AGGREGATED_QTY = "aggregatedQty";

    public static final String CARRIER_SERVICE_CODE = "carrierServiceCode";
    /**
     * The field name spells out "number of", but the value uses "NoOf", so the exact value is
     * "minimizeNoOfShipments".
     */
    public static final String MINIMIZE_NUMBER_OF_SHIPMENTS = "minimizeNoOfShipments";
    public static final String DISTRIBUTE_LINE_ADJUSTMENTS = "distributeLineAdjustments";
    public static final String IS_COUPON_DISCOUNTED = "isCuponDiscounted";
    public static final String IS_EXCLUSIVE_COUPON_DISCOUNTED = "isExclusiveDiscounted";

    public static final String NON_LOCKED = "nonLocked";

    /**
     * The two values differ only by the leading "non" and the casing after it, so
     * "nonFlatFeeShippingChargeAdjustment" does not contain "flatFeeShippingChargeAdjustment",
     * which starts with a lowercase "f".
     */
    public static final String NON_FLATFEE_SHIPPING_CHARGE_AJDUSTMENT = "nonFlatFeeShippingChargeAdjustment";
    public static final String FLATFEE_SHIPPING_CHARGE_AJDUSTMENT = "flatFeeShippingChargeAdjustment";
    /**
     * FLAT_SHIP_FEE ("flatShipFee") is a prefix of this value ("flatShipFeeApplied"), so a
     * startsWith test against FLAT_SHIP_FEE also matches this one, but an equals test does not.
     */
    public static final String FLAT_FEE_FOR_SHIPPING_APPLIED = "flatShipFeeApplied";
    public static final String ADJUSTED_SHIPPING_TOTAL = "adjustedShippingTotal";
    public static final String SUPPRESS_SHIPPING = "suppressShipping";
    public static final String IGNORE_ASSIGNMENT_VALIDATION = "ignoreAssignmentValidation";

    /**
     * Like the other values, this one has no separator, so it cannot be split back into words by a
     * delimiter.
     */
    public static final String PRODUCT_MANUAL_ITEM_QTY_MAP =  "productManualItemQtyMap";
}
