/*
 * STAND-IN for the maker's licence library (serial numbers), which is not available.
 * It always refuses: no serial number verifies, so the unlicensed path of the callers runs.
 */
package com.solbeza.licensetool.authcode;

public class SerialNumber {
    // serial number part of a 28-character authorization code, 8 checksum characters follow
    private static final int SERIAL_NUMBER_LEN = 20;

    public static int getSerialNumberLen() {
        return SERIAL_NUMBER_LEN;
    }

    /** Always -1: no serial number is valid. */
    public static int verifySN(String serialNumber) {
        return -1;
    }

    /** Always -1, a sum no authorization code can carry. */
    public static int calCheckSum(String serialNumber) {
        return -1;
    }
}
