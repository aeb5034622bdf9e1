/*
 * Mutable holder for one month's bill data: month names for display, a charge as text, a bill
 * token, a month number and a date string, all supplied at once by the constructor.
 */
package com.belmeno.lcrcom.models;

public class BillGraphModel {
   private String month;
   /**
    * The charge is kept as a String, so callers that plot or add it must parse it first; a
    * malformed value fails there, not here.
    */
   private String monthCharge;
   private String billToken;
   /**
    * The only primitive field, so it is never null; the constructor stores any int without
    * checking that it is a valid month.
    */
   private int monthInt;
   private String shortMonthName;
   private String dateApi;

    public BillGraphModel(String month, String monthCharge, String billToken, int monthInt, String shortMonthName, String dateApi) {
        this.month = month;
        this.monthCharge = monthCharge;
        this.billToken = billToken;
        this.monthInt = monthInt;
        this.shortMonthName = shortMonthName;
        this.dateApi = dateApi;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonthCharge() {
        return monthCharge;
    }

    public void setMonthCharge(String monthCharge) {
        this.monthCharge = monthCharge;
    }

    public String getBillToken() {
        return billToken;
    }

    public void setBillToken(String billToken) {
        this.billToken = billToken;
    }

    public int getMonthInt() {
        return monthInt;
    }

    public void setMonthInt(int monthInt) {
        this.monthInt = monthInt;
    }

    public String getShortMonthName() {
        return shortMonthName;
    }

    public void setShortMonthName(String shortMonthName) {
        this.shortMonthName = shortMonthName;
    }

    public String getDateApi() {
        return dateApi;
    }

    public void setDateApi(String dateApi) {
        this.dateApi = dateApi;
    }
}
