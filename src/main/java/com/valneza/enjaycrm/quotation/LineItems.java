/*
 * Holds one quotation line item as Gson-mapped JSON fields, keeping prices, quantities, discounts,
 * taxes, totals, subscription and margin data as strings. Most getters replace a missing value
 * with a default and store it back into the field, so reading an absent value also changes the
 * object. Amounts become "0.00", text fields become "", and unit price and margin values become
 * "00.0". Most setters store what they are given, null included, so a later null is replaced again
 * on the next read.
 */
package com.valneza.enjaycrm.quotation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The serial version id is left to Java serialization, which derives it from the class shape, so
 * adding or changing fields changes that id.
 */
@SuppressWarnings("serial")
public class LineItems implements Serializable {

    /**
     * Primitive, so JSON without this key leaves it false rather than null.
     */
    @SerializedName("is_deal_product")
    private boolean isDealProduct;
    @SerializedName("id")
    private String ID;
    @SerializedName("product_id")
    private String productGroupID;
    @SerializedName("product_master")
    private String productMasterID;
    @SerializedName("name")
    private String name;
    @SerializedName("barcode")
    private String barcode;
    @SerializedName("part_number")
    private String part_number;
    @SerializedName("product_extra_1")
    private String product_extra_1;
    @SerializedName("product_extra_2")
    private String product_extra_2;
    @SerializedName("category")
    private String category;
    @SerializedName("hsn_sac")
    private String hsnSac;
    /**
     * The price and every amount below arrive and stay as strings, so callers parse them; the
     * getters only promise a non-null, and for amounts non-empty, value.
     */
    @SerializedName("price")
    private String UnitPrice;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("unit_of_measurement")
    private String unitOfMeasurement;
    @SerializedName("sub_total")
    private String subTotal;
    @SerializedName("discount")
    private String DiscountAmount;
    @SerializedName("discount_type")
    private String discountType;
    @SerializedName("discount_rate")
    private String discountRate;
    @SerializedName("total_after_discount")
    private String totalAfterDiscount;
    @SerializedName("taxes")
    private String taxes;
    /**
     * Maps the JSON key "tax", a separate value from the "taxes" field above; its getter treats it
     * as an amount.
     */
    @SerializedName("tax")
    private String taxTotal;
    @SerializedName("tax_group")
    private String taxGroup;
    @SerializedName("tax_details")
    private String taxDetails;
    @SerializedName("taxable")
    private String taxable;
    /**
     * Maps the JSON key "total", so the line total is read and written under that name.
     */
    @SerializedName("total")
    private String grandTotal;
    @SerializedName("description")
    private String description;
    @SerializedName("terms_and_conditions")
    private String termsAndConditions;
    @SerializedName("subscription_based")
    private String subscriptionBased;
    @SerializedName("subscription_quantity")
    private String subscriptionQuantity;
    @SerializedName("subscription_period")
    private String subscriptionPeriod;
    /**
     * Boxed Boolean with no default in its getter, so it stays null when the JSON lacks
     * "optional"; unboxing that null into a boolean throws NullPointerException.
     */
    @SerializedName("optional")
    private Boolean optional;
    /**
     * Primitive, so it is 0 when the JSON has no position.
     */
    @SerializedName("product_position")
    private int productPosition;
    /**
     * Has no SerializedName, so Gson reads and writes it under its field name,
     * totalSubscriptionAmount.
     */
    private String totalSubscriptionAmount;
    @SerializedName("margin_percentage")
    private String marginPercentage;
    @SerializedName("margin_price")
    private String marginPrice;
    @SerializedName("total_tp")
    private String totalTP;
    @SerializedName("total_margin")
    private String totalMargin;

    /**
     * A null id becomes "" and is stored, so callers can test isEmpty instead of null, and this
     * read also writes the field.
     */
    public String getID() {
        if(ID==null){ID=""; }
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public boolean isDealProduct() {
        return isDealProduct;
    }

    public void setDealProduct(boolean isDealProduct) {
        this.isDealProduct = isDealProduct;
    }
    public String getProductGroupID() {
        if(productGroupID==null ){ productGroupID="";}
        return productGroupID;
    }

    public void setProductGroupID(String productGroupID) {
        if(this.productGroupID==null ){ this.productGroupID="";}
        this.productGroupID = productGroupID;
    }

    public String getProductMasterID() {
        if(productMasterID==null ){ productMasterID="";}
        return productMasterID;
    }

    /**
     * Unlike most setters here, null is turned into "" on the way in, so the field is not null
     * after this call.
     */
    public void setProductMasterID(String productMasterID) {
        this.productMasterID = (productMasterID==null)?"":productMasterID;
    }

    public String getName() {
        if(name==null){ this.name="";}
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        if(barcode==null){ this.barcode="";}
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPart_number() {
        if(part_number==null){this.part_number="";}
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getProduct_extra_1() {
        if(product_extra_1==null){this.product_extra_1 = "";}
        return product_extra_1;
    }

    public void setProduct_extra_1(String product_extra_1) {
        this.product_extra_1 = product_extra_1;
    }

    public String getProduct_extra_2() {
        if(product_extra_2==null){ this.product_extra_2 = "";}
        return product_extra_2;
    }

    public void setProduct_extra_2(String product_extra_2) {
        this.product_extra_2 = product_extra_2;
    }

    public String getCategory() {
        if(category==null){ this.category="";}
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHsnSac() {
        if(hsnSac==null){ this.hsnSac="";}
        return hsnSac;
    }

    public void setHsnSac(String hsnSac) {
        this.hsnSac = hsnSac;
    }

    /**
     * Null and empty both become "00.0", so a numeric parse such as Double.parseDouble sees 0.0
     * instead of an empty string that would throw NumberFormatException.
     */
    public String getUnitPrice() {
        if(UnitPrice==null || UnitPrice.isEmpty()){UnitPrice="00.0";}
        return UnitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        UnitPrice = unitPrice;
    }

    /**
     * A blank or missing quantity reads as "0.00", so quantity times price comes out as zero
     * rather than failing to parse.
     */
    public String getQuantity() {
        if(quantity==null || quantity.isEmpty()){ quantity="0.00";}
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnitOfMeasurement() {
        if(unitOfMeasurement==null){ unitOfMeasurement="";}
        return unitOfMeasurement;
    }

    /**
     * Null is stored as "", matching what the getter would return anyway.
     */
    public void setUnitOfMeasurement(String unitOfMeasurement) {
        this.unitOfMeasurement = (unitOfMeasurement==null)? "" : unitOfMeasurement;
    }

    public String getSubTotal() {
        if(subTotal==null || subTotal.isEmpty()){ subTotal="0.00";}
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * Discount amount and rate both default to "0.00", so a line with no discount reads as a zero
     * discount.
     */
    public String getDiscountAmount() {
        if(DiscountAmount==null || DiscountAmount.isEmpty()){DiscountAmount="0.00";}
        return DiscountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        DiscountAmount = discountAmount;
    }

    /**
     * Only null is replaced here, so an empty discount type is returned as given.
     */
    public String getDiscountType() {
        if(discountType==null){discountType="";}
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = (discountType==null)?"":discountType;
    }

    public String getDiscountRate() {
        if(discountRate==null || discountRate.isEmpty()){discountRate="0.00";}
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public String getTotalAfterDiscount() {
        if(totalAfterDiscount==null || totalAfterDiscount.isEmpty()){totalAfterDiscount = "0.00";}
        return totalAfterDiscount;
    }

    public void setTotalAfterDiscount(String totalAfterDiscount) {
        this.totalAfterDiscount = totalAfterDiscount;
    }

    /**
     * Text fields such as taxes check only null, so "" passes through; the amount fields also
     * replace an empty string.
     */
    public String getTaxes() {
        if(taxes==null){taxes="";}
        return taxes;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    public String getTaxTotal() {
        if(taxTotal==null || taxTotal.isEmpty()){taxTotal="0.00";}
        return taxTotal;
    }

    public void setTaxTotal(String taxTotal) {
        this.taxTotal = taxTotal;
    }


    public String getTaxGroup() {
        if(taxGroup==null){ taxGroup="";}
        return taxGroup;
    }

    public void setTaxGroup(String taxGroup) {
        this.taxGroup = taxGroup;
    }

    public String getTaxDetails() {
        if(taxDetails==null){ taxDetails="";}
        return taxDetails;
    }

    public void setTaxDetails(String taxDetails) {
        this.taxDetails = taxDetails;
    }

    public String getTaxable() {
        if(taxable==null){ taxable="";}
        return taxable;
    }

    public void setTaxable(String taxable) {
        this.taxable = taxable;
    }

    /**
     * A missing or empty total reads as "0.00", like the other amount getters.
     */
    public String getGrandTotal() {
        if(grandTotal==null || grandTotal.isEmpty()){grandTotal="0.00";}
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getDescription() {
        if(description==null){description="";}
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTermsAndConditions() {
        if(termsAndConditions==null){termsAndConditions="";}
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public String getSubscriptionBased() {
        if (subscriptionBased== null){subscriptionBased="";}
        return subscriptionBased;
    }

    public void setSubscriptionBased(String subscriptionBased) {
        this.subscriptionBased = subscriptionBased;
    }

    public String getSubscriptionQuantity() {
        if(subscriptionQuantity==null ){subscriptionQuantity="";}
        return subscriptionQuantity;
    }

    public void setSubscriptionQuantity(String subscriptionQuantity) {
        this.subscriptionQuantity = subscriptionQuantity;
    }

    public String getSubscriptionPeriod() {
        if(subscriptionPeriod==null){subscriptionPeriod="";}
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    /**
     * Returns the raw field, so the result can be null.
     */
    public Boolean getOptional() {
        return optional;
    }

    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    public int getProductPosition() {
        return productPosition;
    }

    public void setProductPosition(int productPosition) {
        this.productPosition = productPosition;
    }

    /**
     * Reads as "0.00" when unset; since its setter turns null into "", a null passed to the setter
     * also reads back here as "0.00".
     */
    public String getTotalSubscriptionAmount() {
        if(totalSubscriptionAmount==null ||totalSubscriptionAmount.isEmpty()){totalSubscriptionAmount="0.00";}
        return totalSubscriptionAmount;
    }

    public void setTotalSubscriptionAmount(String totalSubscriptionAmount) {
        this.totalSubscriptionAmount = (totalSubscriptionAmount==null)?"":totalSubscriptionAmount;
    }

    public String getMarginPercentage() {
        if(marginPercentage==null || marginPercentage.isEmpty()){marginPercentage="00.0";}
        return marginPercentage;
    }

    /**
     * Null is stored directly as "00.0", the same default the getter uses, so null and unset read
     * the same.
     */
    public void setMarginPercentage(String marginPercentage) {
        this.marginPercentage =  (marginPercentage==null)?"00.0":marginPercentage;
    }

    public String getMarginPrice() {
        if(marginPrice==null || marginPrice.isEmpty()){marginPrice="00.0";}
        return marginPrice;
    }
    /**
     * Null is stored as "", which the getter then reports as "00.0" because it also checks for
     * empty.
     */
    public void setMarginPrice(String marginPrice) {
        this.marginPrice =  (marginPrice==null)?"":marginPrice;
    }

    /**
     * Null and empty both give "", so unlike the other amounts the total TP has no numeric default
     * and a caller parsing it must handle an empty string.
     */
    public String getTotalTP() {
        if(totalTP==null || totalTP.isEmpty()){totalTP="";}
        return totalTP;
    }

    public void setTotalTP(String totalTP) {
        this.totalTP = (totalTP==null)?"":totalTP;
    }

    /**
     * Same as total TP: the default is "", not a number.
     */
    public String getTotalMargin() {
        if(totalMargin==null || totalMargin.isEmpty()){totalMargin="";}
        return totalMargin;
    }

    public void setTotalMargin(String totalMargin) {
        this.totalMargin = (totalMargin==null)?"":totalMargin;
    }
}
