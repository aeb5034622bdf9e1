/*
 * Mutable holder for the bonus currently on a rate: a unit amount with its unit type, a charge, a
 * bonus code and an image link, all kept as text.
 */
package com.belmeno.lcrcom.models;

public class CurrentBonusRateModel {
    /**
     * Units and unitType are separate fields, so a unit amount is only meaningful when read
     * together with its type.
     */
    private String units;
    /**
     * Kept as a String with no format enforced, so callers must parse it before arithmetic.
     */
    private String charges;
    private String bonusCode;
    private String unitType;
    private String bonusImageLink;

    public CurrentBonusRateModel(String units, String charges, String bonusCode, String unitType, String bonusImageLink) {
        this.units = units;
        this.charges = charges;
        this.bonusCode = bonusCode;
        this.unitType = unitType;
        this.bonusImageLink = bonusImageLink;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getBonusCode() {
        return bonusCode;
    }

    public void setBonusCode(String bonusCode) {
        this.bonusCode = bonusCode;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getBonusImageLink() {
        return bonusImageLink;
    }

    public void setBonusImageLink(String bonusImageLink) {
        this.bonusImageLink = bonusImageLink;
    }
}
