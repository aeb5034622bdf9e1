/*
 * Mutable holder for one traffic record: an identifier, service and traffic types, a unit amount,
 * start date and time, a charge, a call type, a destination number and an operator, all kept as
 * text.
 */
package com.belmeno.lcrcom.models;

public class MobileDetailsCallsModel {
    /**
     * Capitalised field name; getIdentifier and setIdentifier read and write it, and the
     * constructor assigns it without this because the parameter name differs in case.
     */
    private String Identifier;
    private String serviceType;
    private String originPhoneNo;
    private String trafficUnit;
    /**
     * The start date and time are kept in two separate Strings, so sorting or comparing records
     * needs both, parsed together.
     */
    private String startTrafficDate;
    private String startTrafficTime;
    /**
     * The charge is text, so it must be parsed before summing or comparing amounts.
     */
    private String chargesCurrentTraffic;
    private String callType;
    private String destPhoneNo;
    private String operatorCompany;
    private String trafficType;


    /**
     * Takes ten values in the order identifier, serviceType, trafficUnit, startTrafficDate,
     * startTrafficTime, chargesCurrentTraffic, callType, destPhoneNo, operatorCompany,
     * trafficType; since all are Strings, swapped arguments still compile but land in the wrong
     * fields.
     */
    public MobileDetailsCallsModel(String identifier, String serviceType, String trafficUnit, String startTrafficDate, String startTrafficTime, String chargesCurrentTraffic, String callType, String destPhoneNo, String operatorCompany, String trafficType) {
        Identifier = identifier;
        this.serviceType = serviceType;
        this.trafficUnit = trafficUnit;
        this.startTrafficDate = startTrafficDate;
        this.startTrafficTime = startTrafficTime;
        this.chargesCurrentTraffic = chargesCurrentTraffic;
        this.callType = callType;
        this.destPhoneNo = destPhoneNo;
        this.operatorCompany = operatorCompany;
        this.trafficType = trafficType;
    }


    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getTrafficUnit() {
        return trafficUnit;
    }

    public void setTrafficUnit(String trafficUnit) {
        this.trafficUnit = trafficUnit;
    }

    public String getStartTrafficDate() {
        return startTrafficDate;
    }

    public void setStartTrafficDate(String startTrafficDate) {
        this.startTrafficDate = startTrafficDate;
    }

    public String getStartTrafficTime() {
        return startTrafficTime;
    }

    public void setStartTrafficTime(String startTrafficTime) {
        this.startTrafficTime = startTrafficTime;
    }

    public String getChargesCurrentTraffic() {
        return chargesCurrentTraffic;
    }

    public void setChargesCurrentTraffic(String chargesCurrentTraffic) {
        this.chargesCurrentTraffic = chargesCurrentTraffic;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDestPhoneNo() {
        return destPhoneNo;
    }


    public void setDestPhoneNo(String destPhoneNo) {
        this.destPhoneNo = destPhoneNo;
    }

    public String getOperatorCompany() {
        return operatorCompany;
    }

    public void setOperatorCompany(String operatorCompany) {
        this.operatorCompany = operatorCompany;
    }

    public String getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(String trafficType) {
        this.trafficType = trafficType;
    }

}
