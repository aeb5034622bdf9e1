/*
 * Mutable holder for one bonus option: a code, a data string, a charge string and a checked flag.
 */
package com.belmeno.lcrcom.models;

public class BonousVozModel {
    private String bonusCode;
    private String data;
    private String charges;
    /**
     * Whether the row is checked; false until setRadioButton is called.
     */
    private Boolean radioButton = false;

    /**
     * Only the three text fields come from arguments, and none of them is checked for null.
     */
    public BonousVozModel(String bonusCode, String data, String charges) {
        this.bonusCode = bonusCode;
        this.data = data;
        this.charges = charges;
    }

    public String getBonusCode() {
        return bonusCode;
    }

    public void setBonusCode(String bonusCode) {
        this.bonusCode = bonusCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public Boolean getRadioButton() {
        return radioButton;
    }

    /**
     * A null passed here makes getRadioButton return null, and unboxing that to boolean throws
     * NullPointerException.
     */
    public void setRadioButton(Boolean radioButton) {
        this.radioButton = radioButton;
    }
}
