/*
 * Mutable holder for one rate entry: a name, a total and a code kept as text, a JSON array of
 * further data, and a checked flag.
 */
package com.belmeno.lcrcom.models;

import org.json.JSONArray;

public class AllRatesModel {
    private String rateName;
    private String total;
    private String rateCode;
    private JSONArray rateArray;
    /**
     * The false initializer is always overwritten by the constructor, so a null argument leaves
     * the flag null, and unboxing getRadioChecked() to boolean would then throw
     * NullPointerException.
     */
    private Boolean radioChecked = false;

    public AllRatesModel(String rateName, String total, String rateCode, JSONArray rateArray, Boolean radioChecked) {
        this.rateName = rateName;
        this.total = total;
        this.rateCode = rateCode;
        this.rateArray = rateArray;
        this.radioChecked = radioChecked;
    }

    public String getRateName() {
        return rateName;
    }

    public void setRateName(String rateName) {
        this.rateName = rateName;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    /**
     * Returns the stored JSONArray reference itself, so changes made through it are seen by this
     * model.
     */
    public JSONArray getRateArray() {
        return rateArray;
    }

    public void setRateArray(JSONArray rateArray) {
        this.rateArray = rateArray;
    }

    public Boolean getRadioChecked() {
        return radioChecked;
    }

    public void setRadioChecked(Boolean radioChecked) {
        this.radioChecked = radioChecked;
    }
}
