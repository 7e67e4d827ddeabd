/*
 * Holds one product row with every attribute, including price, tax and favorite values, stored as
 * a String. No getter ever returns null: a null field is replaced by "" and written back, and
 * getUnitPrice also treats "" as missing and substitutes "00.0". Most setters turn a null argument
 * into "". setTaxable, setTaxes, setSubscriptionBased, setSubCategory, setBarcode and setUnitPrice
 * store the argument as given, null included, and the getter normalizes it on the next read. The
 * constructor stores its arguments unchanged.
 */
package com.valneza.enjaycrm.model;

public class Products {
    private String productId, productName;
    private String Taxable, Taxes, SubCategory, SubscriptionBased, HSNSAC, Barcode, productCode, UnitPrice;
    private String UOM, isfavorite, type, category, manufacturer, part_number, terms_and_conditions, description;
    private String productExtra1, productExtra2;

    /**
     * Parameter order differs from field declaration order. It runs: id, name, type, category,
     * manufacturer, part number, terms, description, SubCategory, Taxable, Taxes,
     * SubscriptionBased, code, UOM, unit price, isfavorite, HSNSSAC, Barcode, then the two extras.
     * Swapping two adjacent Strings still compiles, so match this order exactly. The HSNSSAC
     * parameter feeds the HSNSAC field. Nulls passed here are stored as null and become "" only
     * when their getter runs.
     */
    public Products(String productId, String productName, String type, String category, String manufacturer, String part_number, String terms_and_conditions, String description, String SubCategory, String Taxable, String Taxes, String SubscriptionBased, String productCode, String UOM, String UnitPrice, String isfavorite, String HSNSSAC, String Barcode, String productExtra1, String productExtra2) {
        this.productId = productId;
        this.productName = productName;
        this.type = type;
        this.category = category;
        this.manufacturer = manufacturer;
        this.part_number = part_number;
        this.terms_and_conditions = terms_and_conditions;
        this.description = description;
        this.SubCategory = SubCategory;
        this.Taxable = Taxable;
        this.Taxes = Taxes;
        this.SubscriptionBased = SubscriptionBased;
        this.productCode = productCode;
        this.UOM = UOM;
        this.UnitPrice = UnitPrice;
        this.isfavorite = isfavorite;
        this.HSNSAC = HSNSSAC;
        this.Barcode = Barcode;
        this.productExtra1 = productExtra1;
        this.productExtra2 = productExtra2;
    }

    /**
     * The first read of a null id writes "" back into the field, so calling a getter can change
     * the object's state.
     */
    public String getProductId() {
        if (productId == null) {
            productId = "";
        }
        return productId;
    }

    public void setProductId(String productId) {
        if (productId == null) {
            this.productId = "";
        } else {
            this.productId = productId;
        }
    }

    public String getProductName() {
        if (productName == null) {
            productName = "";
        }
        return productName;
    }

    public void setProductName(String productName) {
        if (productName == null) {
            this.productName = "";
        } else {
            this.productName = productName;
        }
    }

    public String getProductCode() {
        if (productCode == null) {
            productCode = "";
        }
        return productCode;
    }

    public void setProductCode(String productCode) {
        if (productCode == null) {
            this.productCode = "";
        } else {
            this.productCode = productCode;
        }
    }


    public String getTaxable() {
        if (Taxable == null) {
            Taxable = "";
        }
        return Taxable;
    }

    /**
     * After this method the field equals the argument, null included, whatever the check before
     * the assignment found. getTaxable then turns a stored null into "" on the next read.
     */
    public void setTaxable(String taxable) {
        if (Taxable == null) {
            Taxable = "";
        }
        Taxable = taxable;
    }

    public String getTaxes() {
        if (Taxes == null) {
            Taxes = "";
        }
        return Taxes;
    }

    /**
     * Same pattern as setTaxable: a null argument is stored as null until getTaxes reads it and
     * replaces it with "".
     */
    public void setTaxes(String taxes) {
        if (Taxes == null) {
            Taxes = "";
        }
        Taxes = taxes;
    }

    public String getSubscriptionBased() {
        if (SubscriptionBased == null) {
            SubscriptionBased = "";
        }
        return SubscriptionBased;
    }

    public void setSubscriptionBased(String subscriptionBased) {
        if (SubscriptionBased == null) {
            SubscriptionBased = "";
        }
        SubscriptionBased = subscriptionBased;
    }

    public String getSubCategory() {
        if (SubCategory == null) {
            SubCategory = "";
        }
        return SubCategory;
    }

    /**
     * Same pattern as setTaxable: a null subcategory stays null until getSubCategory reads it.
     */
    public void setSubCategory(String subCategory) {
        if (SubCategory == null) {
            SubCategory = "";
        }
        SubCategory = subCategory;
    }

    public String getHSNSAC() {
        if (HSNSAC == null) {
            HSNSAC = "";
        }
        return HSNSAC;
    }

    public void setHSNSAC(String HSNSAC) {
        if (HSNSAC == null) {
            this.HSNSAC = "";
        } else {
            this.HSNSAC = HSNSAC;
        }
    }

    public String getBarcode() {
        if (Barcode == null) {
            Barcode = "";
        }
        return Barcode;
    }

    public void setBarcode(String barcode) {
        if (Barcode == null) {
            Barcode = "";
        }
        Barcode = barcode;
    }

    /**
     * Example: a product built with UnitPrice "" returns "00.0" here and keeps "00.0" afterwards.
     * Any other text, even a non-numeric one, passes through unchanged.
     */
    public String getUnitPrice() {
        if (UnitPrice == null || UnitPrice.isEmpty()) {
            UnitPrice = "00.0";
        }
        return UnitPrice;
    }

    /**
     * Stores unitPrice as given, so setUnitPrice("") leaves "" in place until the next
     * getUnitPrice call converts it to "00.0".
     */
    public void setUnitPrice(String unitPrice) {
        if (UnitPrice == null || UnitPrice.isEmpty()) {
            UnitPrice = "00.0";
        }
        UnitPrice = unitPrice;
    }

    public String getUOM() {
        if (UOM == null) {
            UOM = "";
        }
        return UOM;
    }

    public void setUOM(String UOM) {
        if (UOM == null) {
            this.UOM = "";
        } else {
            this.UOM = UOM;
        }
    }

    public String getIsfavorite() {
        if (isfavorite == null) {
            isfavorite = "";
        }
        return isfavorite;
    }

    /**
     * Null is replaced in the parameter before the assignment, so the field gets "" for a null
     * argument. The result matches the other null-normalizing setters.
     */
    public void setIsfavorite(String isfavorite) {
        if (isfavorite == null) {
            isfavorite = "";
        }
        this.isfavorite = isfavorite;
    }

    public String getType() {
        if (type == null) {
            type = "";
        }
        return type;
    }

    public void setType(String type) {
        if (type == null) {
            this.type = "";
        } else {
            this.type = type;
        }
    }

    public String getCategory() {
        if (category == null) {
            category = "";
        }
        return category;
    }

    public void setCategory(String category) {
        if (category == null) {
            this.category = "";
        } else {
            this.category = category;
        }
    }

    public String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = "";
        }
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        if (manufacturer == null) {
            this.manufacturer = "";
        } else {
            this.manufacturer = manufacturer;
        }
    }

    public String getPart_number() {
        if (part_number == null) {
            part_number = "";
        }
        return part_number;
    }

    public void setPart_number(String part_number) {
        if (part_number == null) {
            this.part_number = "";
        } else {
            this.part_number = part_number;
        }
    }

    public String getTerms_and_conditions() {
        if (terms_and_conditions == null) {
            terms_and_conditions = "";
        }
        return terms_and_conditions;
    }

    public void setTerms_and_conditions(String terms_and_conditions) {
        if (terms_and_conditions == null) {
            this.terms_and_conditions = "";
        } else {
            this.terms_and_conditions = terms_and_conditions;
        }
    }

    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        if (description == null) {
            this.description = "";
        } else {
            this.description = description;
        }
    }

    public String getProductExtra1() {
        if (productExtra1 == null) {
            productExtra1 = "";
        }
        return productExtra1;
    }

    public void setProductExtra1(String productExtra1) {
        if (productExtra1 == null) {
            this.productExtra1 = "";
        } else {
            this.productExtra1 = productExtra1;
        }
    }

    public String getProductExtra2() {
        if (productExtra2 == null) {
            productExtra2 = "";
        }
        return productExtra2;
    }

    public void setProductExtra2(String productExtra2) {
        if (productExtra2 == null) {
            this.productExtra2 = "";
        } else {
            this.productExtra2 = productExtra2;
        }
    }
}
