/*
 * Mutable holder for one chart point: an int x value named for the month, a charge as text for y,
 * and a month label.
 */
package com.belmeno.lcrcom.models;

public class BillsLastSixMonthsModel {
    private int monthX;
    /**
     * Stored as text, so it must be parsed before use as a numeric y value.
     */
    private String chargeY;
    private String monthName;

    public BillsLastSixMonthsModel(int monthX, String chargeY, String monthName) {
        this.monthX = monthX;
        this.chargeY = chargeY;
        this.monthName = monthName;
    }

    public int getMonthX() {
        return monthX;
    }

    public void setMonthX(int monthX) {
        this.monthX = monthX;
    }

    public String getChargeY() {
        return chargeY;
    }

    public void setChargeY(String chargeY) {
        this.chargeY = chargeY;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
