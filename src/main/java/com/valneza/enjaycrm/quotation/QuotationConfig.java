/*
 * Holds the quotation settings as a tree of plain objects. Gson fills each field from JSON using
 * the key in its @SerializedName, for example "taxes_and_discounts" into taxesAndDiscounts. The
 * outer object only points to six nested sections, each a static class with its own accessors, and
 * no state is shared between sections. Gson writes fields directly by reflection and does not call
 * the setters, so a key missing from the JSON leaves its field null, or false for a boolean. The
 * String getters in TaxesAndDiscounts and TermsAndConditions, and all but two in LineItemConfig,
 * turn such a null into "" when read. The others hand the null back.
 */
package com.valneza.enjaycrm.quotation;

import com.google.gson.annotations.SerializedName;

public class QuotationConfig {

    /**
     * Inside QuotationConfig the simple name Number resolves to the nested QuotationConfig.Number
     * class, not java.lang.Number. So this field holds the "pre_digits" section, and code outside
     * this class must write QuotationConfig.Number to mean it.
     */
    @SerializedName("number")
    private Number number;

    /**
     * This section's key is camelCase "lineItemConfig", while the other five keys are lowercase
     * with underscores, so the JSON must use that exact spelling for the section to load.
     */
    @SerializedName("lineItemConfig")
    private LineItemConfig lineItemConfig;

    @SerializedName("format")
    private Format format;

    @SerializedName("reset")
    private Reset reset;

    @SerializedName("taxes_and_discounts")
    private TaxesAndDiscounts taxesAndDiscounts;

    @SerializedName("terms_and_conditions")
    private TermsAndConditions termsAndConditions;

    public void setTermsAndConditions(TermsAndConditions termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    /**
     * None of the six top-level getters substitutes a default. When a section key is absent from
     * the JSON the getter returns null, and chaining a nested getter onto it without a check
     * throws NullPointerException.
     */
    public TermsAndConditions getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setNumber(Number aNumber){
        number = aNumber;
    }

    public Number getNumber(){
        return number;
    }

    public void setLineItemConfig(LineItemConfig aLineItemConfig){
        lineItemConfig = aLineItemConfig;
    }

    public LineItemConfig getLineItemConfig(){
        return lineItemConfig;
    }

    public void setFormat(Format aFormat){
        format = aFormat;
    }

    public Format getFormat(){
        return format;
    }

    public void setReset(Reset aReset){
        reset = aReset;
    }

    public Reset getReset(){
        return reset;
    }

    public void setTaxesAndDiscounts(TaxesAndDiscounts aTaxesAndDiscounts){
        taxesAndDiscounts = aTaxesAndDiscounts;
    }

    public TaxesAndDiscounts getTaxesAndDiscounts(){
        return taxesAndDiscounts;
    }

    /**
     * Every field here is read and written as stored, with no null handling: a String key absent
     * from the JSON stays null through its getter, and branch stays false. The separator and text
     * pieces are kept as separate strings, and nothing in this class joins them into a number.
     */
    public static class Format {
        @SerializedName("branch")
        private boolean branch;

        @SerializedName("sep_1")
        private String sep1;

        @SerializedName("sep_2")
        private String sep2;

        @SerializedName("sep_3")
        private String sep3;

        @SerializedName("sep_4")
        private String sep4;

        @SerializedName("revision_sep")
        private String revisionSep;

        @SerializedName("text_1")
        private String text1;

        @SerializedName("text_2")
        private String text2;

        @SerializedName("revision")
        private String revision;

        @SerializedName("number")
        private String number;

        @SerializedName("date")
        private String date;

        public void setDate(String aDate){
            date = aDate;
        }

        public String getDate(){
            return date;
        }

        /**
         * This "number" is a plain String inside the format section and is unrelated to the outer
         * Number section with its "pre_digits" key.
         */
        public void setNumber(String aNumber){
            number = aNumber;
        }

        public String getNumber(){
            return number;
        }

        public void setSep1(String aSep1){
            sep1 = aSep1;
        }

        public String getSep1(){
            return sep1;
        }

        public void setSep2(String aSep2){
            sep2 = aSep2;
        }

        public String getSep2(){
            return sep2;
        }

        public void setText1(String aText1){
            text1 = aText1;
        }

        public String getText1(){
            return text1;
        }

        public void setSep3(String aSep3){
            sep3 = aSep3;
        }

        public String getSep3(){
            return sep3;
        }

        public void setRevisionSep(String aRevisionSep){
            revisionSep = aRevisionSep;
        }

        public String getRevisionSep(){
            return revisionSep;
        }

        public void setSep4(String aSep4){
            sep4 = aSep4;
        }

        public String getSep4(){
            return sep4;
        }

        public void setText2(String aText2){
            text2 = aText2;
        }

        public String getText2(){
            return text2;
        }

        public void setBranch(boolean aBranch){
            branch = aBranch;
        }

        public boolean isBranch(){
            return branch;
        }

        public void setRevision(String aRevision){
            revision = aRevision;
        }

        public String getRevision(){
            return revision;
        }
    }

    /**
     * Each of the three values is kept non-null once touched through this class. The setters store
     * "" for null, and the getters replace a null left by deserialization with "" before
     * returning. Callers can then compare with equals without a null check, but a missing key and
     * an explicit empty string look the same.
     */
    public static class TaxesAndDiscounts {
        @SerializedName("apply_discount_on")
        private String applyDiscountOn;

        @SerializedName("apply_tax_on")
        private String applyTaxOn;

        @SerializedName("discount_type")
        private String discountType;

        /**
         * Example: setApplyDiscountOn(null) stores "", so a later getApplyDiscountOn() returns ""
         * without taking its own null branch.
         */
        public void setApplyDiscountOn(String aApplyDiscountOn){
            if (aApplyDiscountOn != null) {
                applyDiscountOn = aApplyDiscountOn;
            }else{
                applyDiscountOn = "";
            }
        }

        /**
         * The getter writes as well as reads: if Gson left the field null, the first call stores
         * "" in it, so the object changes on read. With Gson's default settings a null field is
         * left out when serializing, whereas after this call "" would be written instead.
         */
        public String getApplyDiscountOn(){
            if (applyDiscountOn == null) {
                applyDiscountOn = "";
            }
            return applyDiscountOn;
        }

        public void setApplyTaxOn(String aApplyTaxOn){
            if (aApplyTaxOn != null) {
                applyTaxOn = aApplyTaxOn;
            }else{
                applyTaxOn = "";
            }
        }

        public String getApplyTaxOn(){
            if (applyTaxOn == null) {
                applyTaxOn = "";
            }
            return applyTaxOn;
        }

        public void setDiscountType(String aDiscountType){
            if (aDiscountType != null) {
                discountType = aDiscountType;
            }else{
                discountType = "";
            }
        }

        public String getDiscountType(){
            if (discountType == null) {
                discountType = "";
            }
            return discountType;
        }
    }

    /**
     * The two number-reset values stay raw Strings and are never parsed here; each getter returns
     * exactly the JSON text, or null when its key is missing. branchWiseReset falls back to false
     * in that case.
     */
    public static class Reset {
        @SerializedName("branch_wise_reset")
        private boolean branchWiseReset;

        @SerializedName("quotation_no_reset_yearly")
        private String quotationNoResetYearly;

        @SerializedName("quotation_reset_no")
        private String quotationResetNo;

        public void setBranchWiseReset(boolean aBranchWiseReset){
            branchWiseReset = aBranchWiseReset;
        }

        public boolean isBranchWiseReset(){
            return branchWiseReset;
        }

        public void setQuotationNoResetYearly(String aQuotationNoResetYearly){
            quotationNoResetYearly = aQuotationNoResetYearly;
        }

        public String getQuotationNoResetYearly(){
            return quotationNoResetYearly;
        }

        public void setQuotationResetNo(String aQuotationResetNo){
            quotationResetNo = aQuotationResetNo;
        }

        public String getQuotationResetNo(){
            return quotationResetNo;
        }
    }

    /**
     * Wraps the single "pre_digits" key as an unparsed String; getPreDigits returns null when the
     * key is absent.
     */
    public static class Number {
        @SerializedName("pre_digits")
        private String preDigits;

        public void setPreDigits(String aPreDigits){
            preDigits = aPreDigits;
        }

        public String getPreDigits(){
            return preDigits;
        }
    }

    /**
     * Every line-item flag is a String rather than a boolean, so its meaning rests on the text the
     * JSON supplies. Nineteen of the twenty-one fields follow the null-to-"" rule in both setter
     * and getter; showHSNCode and readOnlyHSNcode pass null straight through.
     */
    public static class LineItemConfig {
        @SerializedName("show_product_image")
        private String showProductImage;

        @SerializedName("show_product_description")
        private String showProductDescription;

        @SerializedName("read_only_description")
        private String readOnlyDescription;

        @SerializedName("allow_duplicate_product")
        private String allowDuplicateProduct;

        @SerializedName("show_amount_in_words")
        private String showAmountInWords;

        @SerializedName("show_digital_signature")
        private String showDigitalSignature;

        @SerializedName("show_product_term")
        private String showProductTerm;

        @SerializedName("read_only_product_term")
        private String readOnlyProductTerm;

        /**
         * The JSON key is "margin_calculation" while the field and its accessors are named
         * showMargin, so a search for the key will not lead to getShowMargin or setShowMargin.
         */
        @SerializedName("margin_calculation")
        private String showMargin;

        /**
         * Unlike its neighbours, this field and readOnlyHSNcode have plain accessors: a missing
         * key or a null passed to the setter stays null.
         */
        @SerializedName("show_hsn_code")
        private String showHSNCode;

        @SerializedName("read_only_hsn_code")
        private String readOnlyHSNcode;

        @SerializedName("show_product_barcode")
        private String showProductBarcode;

        @SerializedName("show_product_partnumber")
        private String showProductPartnumber;

        @SerializedName("read_only_product_partnumber")
        private String readOnlyProductPartnumber;

        @SerializedName("show_product_category")
        private String showProductCategory;

        @SerializedName("read_only_product_category")
        private String readOnlyProductCategory;

        @SerializedName("read_only_product_barcode")
        private String readOnlyProductBarcode;

        @SerializedName("show_product_extra_1")
        private String showProductExtra_1;

        @SerializedName("read_only_product_extra_1")
        private String readOnlyProductExtra_1;

        @SerializedName("show_product_extra_2")
        private String showProductExtra_2;

        @SerializedName("read_only_product_extra_2")
        private String readOnlyProductExtra_2;


        /**
         * Returns null when "show_hsn_code" was absent, so calling a method such as equals on the
         * result without a check can throw NullPointerException.
         */
        public String getShowHSNCode() {
            return showHSNCode;
        }

        public void setShowHSNCode(String showHSNCode) {
            this.showHSNCode = showHSNCode;
        }




        public String getReadOnlyHSNcode() {
            return readOnlyHSNcode;
        }

        public void setReadOnlyHSNcode(String readOnlyHSNcode) {
            this.readOnlyHSNcode = readOnlyHSNcode;
        }

        /**
         * A null argument is stored as "", so after any call to this setter the field is never
         * null.
         */
        public void setShowDigitalSignature(String aShowDigitalSignature){
            if (aShowDigitalSignature != null) {
                showDigitalSignature = aShowDigitalSignature;
            }else{
                showDigitalSignature = "";
            }
        }

        /**
         * Reading also replaces a null left by Gson: the first call stores "" and returns it. For
         * example, JSON without "show_digital_signature" yields "" here rather than null.
         */
        public String getShowDigitalSignature(){
            if (showDigitalSignature == null) {
                showDigitalSignature = "";
            }
            return showDigitalSignature;
        }

        public void setReadOnlyDescription(String aReadOnlyDescription){
            if (aReadOnlyDescription != null) {
                readOnlyDescription = aReadOnlyDescription;
            }else{
                readOnlyDescription = "";
            }
        }

        public String getReadOnlyDescription(){
            if (readOnlyDescription == null) {
                readOnlyDescription = "";
            }
            return readOnlyDescription;
        }

        public void setShowProductDescription(String aShowProductDescription){
            if (aShowProductDescription != null) {
                showProductDescription = aShowProductDescription;
            }else{
                showProductDescription = "";
            }
        }

        public String getShowProductDescription(){
            if (showProductDescription == null) {
                showProductDescription = "";
            }
            return showProductDescription;
        }

        public void setAllowDuplicateProduct(String aAllowDuplicateProduct){
            if (aAllowDuplicateProduct != null) {
                allowDuplicateProduct = aAllowDuplicateProduct;
            }else{
                allowDuplicateProduct = "";
            }
        }

        public String getAllowDuplicateProduct(){
            if (allowDuplicateProduct == null) {
                allowDuplicateProduct = "";
            }
            return allowDuplicateProduct;
        }

        public void setShowAmountInWords(String aShowAmountInWords){
            if (aShowAmountInWords != null) {
                showAmountInWords = aShowAmountInWords;
            }else{
                showAmountInWords = "";
            }
        }

        public String getShowAmountInWords(){
            if (showAmountInWords == null) {
                showAmountInWords = "";
            }
            return showAmountInWords;
        }

        public void setShowProductTerm(String aShowProductTerm){
            if (aShowProductTerm != null) {
                showProductTerm = aShowProductTerm;
            }else{
                showProductTerm = "";
            }
        }

        public String getShowProductTerm(){
            if (showProductTerm == null) {
                showProductTerm = "";
            }
            return showProductTerm;
        }

        public void setShowProductImage(String aShowProductImage){
            if (aShowProductImage != null) {
                showProductImage = aShowProductImage;
            }else{
                showProductImage = "";
            }
        }

        public String getShowProductImage(){
            if (showProductImage == null) {
                showProductImage = "";
            }
            return showProductImage;
        }

        public void setReadOnlyProductTerm(String aReadOnlyProductTerm){
            if (aReadOnlyProductTerm != null) {
                readOnlyProductTerm = aReadOnlyProductTerm;
            }else{
                readOnlyProductTerm = "";
            }
        }

        public String getReadOnlyProductTerm(){
            if (readOnlyProductTerm == null) {
                readOnlyProductTerm = "";
            }
            return readOnlyProductTerm;
        }

        /**
         * Same lazy rule as the other getters here, applied to the value read from
         * "margin_calculation".
         */
        public String getShowMargin() {
            if (showMargin == null) {
                showMargin = "";
            }
            return showMargin;
        }

        /**
         * The parameter has the same name as the field, hence the this. prefix. Without it the
         * assignment would write the parameter back to itself and the field would keep its old
         * value.
         */
        public void setShowMargin(String showMargin) {
            if (showMargin != null) {
                this.showMargin = showMargin;
            }else{
                this.showMargin = "";
            }

        }


        public String getShowProductPartnumber() {
            if (showProductPartnumber == null) {
                showProductPartnumber = "";
            }
            return showProductPartnumber;
        }

        public void setShowProductPartnumber(String aShowProductPartNumber) {
            if (aShowProductPartNumber != null) {
                showProductPartnumber = aShowProductPartNumber;
            }else{
                showProductPartnumber = "";
            }
        }

        public String getReadOnlyProductPartnumber() {
            if (readOnlyProductPartnumber == null) {
                readOnlyProductPartnumber = "";
            }
            return readOnlyProductPartnumber;
        }

        public void setReadOnlyProductPartnumber(String aReadOnlyProductPartnumber) {
            if (aReadOnlyProductPartnumber != null) {
                readOnlyProductPartnumber = aReadOnlyProductPartnumber;
            }else{
                readOnlyProductPartnumber = "";
            }
        }

        public String getShowProductCategory() {
            if (showProductCategory == null) {
                showProductCategory = "";
            }
            return showProductCategory;
        }

        public void setShowProductCategory(String aShowProductCategory) {
            if (aShowProductCategory != null) {
                showProductCategory = aShowProductCategory;
            }else{
                showProductCategory = "";
            }
        }

        public String getReadOnlyProductCategory() {
            if (readOnlyProductCategory == null) {
                readOnlyProductCategory = "";
            }
            return readOnlyProductCategory;
        }

        public void setReadOnlyProductCategory(String aReadOnlyProductCategory) {
            if (aReadOnlyProductCategory != null) {
                readOnlyProductCategory = aReadOnlyProductCategory;
            }else{
                readOnlyProductCategory = "";
            }
        }

        public String getShowProductExtra_1() {
            if (showProductExtra_1 == null) {
                showProductExtra_1 = "";
            }
            return showProductExtra_1;
        }

        public void setShowProductExtra_1(String aShowProductExtra_1) {
            if (aShowProductExtra_1 != null) {
                showProductExtra_1 = aShowProductExtra_1;
            }else{
                showProductExtra_1 = "";
            }
        }

        public String getReadOnlyProductExtra_1() {
            if (readOnlyProductExtra_1 == null) {
                readOnlyProductExtra_1 = "";
            }
            return readOnlyProductExtra_1;
        }

        public void setReadOnlyProductExtra_1(String aReadOnlyProductExtra_1) {
            if (aReadOnlyProductExtra_1 != null) {
                readOnlyProductExtra_1 = aReadOnlyProductExtra_1;
            }else{
                readOnlyProductExtra_1 = "";
            }
        }

        public String getShowProductExtra_2() {
            if (showProductExtra_2 == null) {
                showProductExtra_2 = "";
            }
            return showProductExtra_2;
        }

        public void setShowProductExtra_2(String aShowProductExtra_2) {
            if (aShowProductExtra_2 != null) {
                showProductExtra_2 = aShowProductExtra_2;
            }else{
                showProductExtra_2 = "";
            }
        }

        public String getReadOnlyProductExtra_2() {
            if (readOnlyProductExtra_2 == null) {
                readOnlyProductExtra_2 = "";
            }
            return readOnlyProductExtra_2;
        }

        public void setReadOnlyProductExtra_2(String aReadOnlyProductExtra_2) {
            if (aReadOnlyProductExtra_2 != null) {
                readOnlyProductExtra_2 = aReadOnlyProductExtra_2;
            }else{
                readOnlyProductExtra_2 = "";
            }
        }

        public String getShowProductBarcode() {
            if (showProductBarcode == null) {
                showProductBarcode = "";
            }
            return showProductBarcode;
        }

        public void setShowProductBarcode(String aShowProductBarcode) {
            if (aShowProductBarcode != null) {
                showProductBarcode = aShowProductBarcode;
            }else{
                showProductBarcode = "";
            }
        }

        public String getReadOnlyProductBarcode() {
            if (readOnlyProductBarcode == null) {
                readOnlyProductBarcode = "";
            }
            return readOnlyProductBarcode;
        }

        public void setReadOnlyProductBarcode(String aReadOnlyProductBarcode) {
            if (aReadOnlyProductBarcode != null) {
                readOnlyProductBarcode = aReadOnlyProductBarcode;
            }else{
                readOnlyProductBarcode = "";
            }
        }
    }

    /**
     * Both flags follow the null-to-"" rule on set and on get, so a section with either key
     * missing still yields "" instead of null.
     */
    public static class TermsAndConditions {
        @SerializedName("read_only_term")
        private String readOnlyTerm;

        @SerializedName("read_only_payment_term")
        private String readOnlyPaymentTerm;

        public void setReadOnlyTerm(String aReadOnlyTerm){
            if (aReadOnlyTerm != null) {
                readOnlyTerm = aReadOnlyTerm;
            }else{
                readOnlyTerm = "";
            }
        }

        public String getReadOnlyTerm(){
            if (readOnlyTerm == null) {
                readOnlyTerm = "";
            }
            return readOnlyTerm;
        }

        /**
         * The parameter is named aPaymentTerm, but the value lands in readOnlyPaymentTerm, which
         * getReadOnlyPaymentTerm returns and Gson fills from "read_only_payment_term".
         */
        public void setReadOnlyPaymentTerm(String aPaymentTerm){
            if (aPaymentTerm != null) {
                readOnlyPaymentTerm = aPaymentTerm;
            }else{
                readOnlyPaymentTerm = "";
            }
        }

        public String getReadOnlyPaymentTerm(){
            if (readOnlyPaymentTerm == null) {
                readOnlyPaymentTerm = "";
            }
            return readOnlyPaymentTerm;
        }

    }


}
