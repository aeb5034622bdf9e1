/*
 * Mutable holder for one traffic bonus: consumed, total, remaining and progress amounts, a traffic
 * type, an info text and a flag, all stored as given to the constructor.
 */
package com.belmeno.lcrcom.models;

public class BonusTrafficModel {
    /**
     * The four amounts are all Strings, so nothing here keeps consumed plus remaining equal to
     * total; callers that compute with them must parse them first.
     */
    private String consumed;
    private String total;
    private String remaining;
    private String progress;
    private String trafficType;
    private String info;
    /**
     * Boxed Boolean set only by the constructor or setter, with no default, so it can be null, and
     * unboxing it to boolean would then throw.
     */
    private Boolean flagInfo;

    public BonusTrafficModel(String consumed, String total, String remaining, String progress, String trafficType, String info, Boolean flagInfo) {
        this.consumed = consumed;
        this.total = total;
        this.remaining = remaining;
        this.progress = progress;
        this.trafficType = trafficType;
        this.info = info;
        this.flagInfo = flagInfo;
    }

    public String getConsumed() {
        return consumed;
    }

    public void setConsumed(String consumed) {
        this.consumed = consumed;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRemaining() {
        return remaining;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(String trafficType) {
        this.trafficType = trafficType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Boolean getFlagInfo() {
        return flagInfo;
    }

    public void setFlagInfo(Boolean flagInfo) {
        this.flagInfo = flagInfo;
    }
}
