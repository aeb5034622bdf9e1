/*
 * Converts a stored amount given in bytes, kilobytes, megabytes or gigabytes into any of those
 * four units. The step between units is either 1024 (binary) or 1000 (decimal). The amount and its
 * unit come from the constructor or setters, and convertUnitType picks the step. Each convertTo
 * method reads all three fields at call time, so the step must be chosen before converting. A unit
 * code outside 0–3 matches no case and gives 0.
 */
package com.belmeno.lcrcom.custom;

public class MemoryUnitConverter {

    public static final short BYTES = 0;
    public static final short KILOBYTES = 1;
    public static final short MEGABYTES = 2;
    public static final short GIGABYTES = 3;
    private double unitInput;
    private short unitType;
    /**
     * The step between adjacent units; it starts as 1024 and changes only through convertUnitType.
     */
    private int byteValue = 1024;

    public static final short BINARY = 0;
    public static final short DECIMAL = 1;

    private String TAG = MemoryUnitConverter.class.getSimpleName();

    public MemoryUnitConverter(double unitInput, short unitType) {
        this.unitInput = unitInput;
        this.unitType = unitType;
    }

    public double getUnitInput() {
        return unitInput;
    }

    public void setUnitInput(double unitInput) {
        this.unitInput = unitInput;
    }

    public short getUnitType() {
        return unitType;
    }

    public void setUnitType(short unitType) {
        this.unitType = unitType;
    }

    /**
     * Any value other than BINARY or DECIMAL leaves the current step unchanged.
     */
    public void convertUnitType( short unitSystem) {

        if (unitSystem == BINARY) {
            byteValue = 1024;
        } else if (unitSystem == DECIMAL) {
            byteValue = 1000;
        }
    }

    /**
     * The method divides or multiplies once per unit level between unitType and MB. For example,
     * 3,145,728 bytes in binary gives 3145728 / (1024*1024) = 3.0, and 2 GB gives 2 * 1024 = 2048.
     */
    public double convertToMB() {
        double convertedValue = 0;

        switch (unitType) {
            case BYTES:
                convertedValue = unitInput / (byteValue * byteValue);
                break;
            case KILOBYTES:
                convertedValue = unitInput / byteValue;
                break;
            case MEGABYTES:
                convertedValue = unitInput;
                break;
            case GIGABYTES:
                convertedValue = unitInput * byteValue;
                break;
        }

        return convertedValue;
    }

    public double convertToGB() {
        double convertedValue = 0;

        switch (unitType) {
            case BYTES:
                // The parenthesised product is computed in int: 1024^3 = 1,073,741,824 still fits
                // below Integer.MAX_VALUE, and only the division happens in double.
                convertedValue = unitInput / (byteValue * byteValue * byteValue);
                break;
            case KILOBYTES:
                convertedValue = unitInput / (byteValue * byteValue);
                break;
            case MEGABYTES:
                convertedValue = unitInput / byteValue;
                break;
            case GIGABYTES:
                convertedValue = unitInput;
                break;
        }

        return convertedValue;
    }

    public double convertToKB() {
        double convertedValue = 0;

        switch (unitType) {
            case BYTES:
                convertedValue = unitInput / byteValue;
                break;
            case KILOBYTES:
                convertedValue = unitInput;
                break;
            case MEGABYTES:
                convertedValue = unitInput * byteValue;
                break;
            case GIGABYTES:
                convertedValue = unitInput * byteValue * byteValue;
                break;
        }

        return convertedValue;
    }

    public double convertToBytes() {
        double convertedValue = 0;

        switch (unitType) {
            case BYTES:
                // These lines log only the number of the matched case, and through CustomLog, so
                // they print only while its DEBUG flag is on.
                CustomLog.d(TAG,"BYTES 0");
                convertedValue = unitInput;
                break;
            case KILOBYTES:
                CustomLog.d(TAG,"BYTES 1");
                convertedValue = unitInput * byteValue;
                break;
            case MEGABYTES:
                CustomLog.d(TAG,"BYTES 2");
                convertedValue = unitInput * byteValue * byteValue;
                break;
            case GIGABYTES:
                CustomLog.d(TAG,"BYTES 3");
                // The multiplication runs left to right starting from the double unitInput, so no
                // int product is formed; 1 GB in binary gives 1,073,741,824 bytes.
                convertedValue = unitInput * byteValue * byteValue * byteValue;
                break;
        }

        return convertedValue;
    }

}
