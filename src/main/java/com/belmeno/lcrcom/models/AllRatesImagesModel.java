/*
 * Mutable holder pairing a rate code with an image link string; both fields are set together by
 * the constructor and may later be replaced one at a time.
 */
package com.belmeno.lcrcom.models;

public class AllRatesImagesModel {

    private String rateCode;
    private String imageLink;

    public AllRatesImagesModel(String rateCode, String imageLink) {
        this.rateCode = rateCode;
        this.imageLink = imageLink;
    }

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
