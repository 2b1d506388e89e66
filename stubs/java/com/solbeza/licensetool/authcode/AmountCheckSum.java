/*
 * STAND-IN for the maker's licence library (total checksum), which is not available.
 * It always refuses: its sum never matches the other checksums of an authorization code.
 */
package com.solbeza.licensetool.authcode;

public class AmountCheckSum {

    /** Always -1, a sum no authorization code can carry. */
    public static int getSumFromChar(String chars) {
        return -1;
    }
}
