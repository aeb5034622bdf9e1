package com.belmeno.lcrcom.models;

/**
 * One SIM card of a line: its ICCID and both PIN/PUK pairs, stored exactly as given.
 */
public class SettingsSimPinPukModel {

    private String simCardNo;
    private String pin1;
    private String pin2;
    private String puk1;
    private String puk2;

    public SettingsSimPinPukModel(String simCardNo, String pin1, String pin2, String puk1, String puk2) {
        this.simCardNo = simCardNo;
        this.pin1 = pin1;
        this.pin2 = pin2;
        this.puk1 = puk1;
        this.puk2 = puk2;
    }

    public String getSimCardNo() {
        return simCardNo;
    }

    public String getPin1() {
        return pin1;
    }

    public String getPin2() {
        return pin2;
    }

    public String getPuk1() {
        return puk1;
    }

    public String getPuk2() {
        return puk2;
    }
}
