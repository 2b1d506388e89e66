/*
 * STAND-IN for the maker's licence library (company name checksum), which is not available.
 * It always refuses: its checksums never match an authorization code.
 */
package com.solbeza.licensetool.authcode;

public class CompCheckSum {

    public CompCheckSum(String text) {
    }

    /** Always empty, never equal to the 2 checksum characters of an authorization code. */
    public String get2Char() {
        return "";
    }

    public int getHiByte() {
        return 0;
    }

    /** Always -1, a sum no authorization code can carry. */
    public static int getSumFromChar(String chars) {
        return -1;
    }
}
