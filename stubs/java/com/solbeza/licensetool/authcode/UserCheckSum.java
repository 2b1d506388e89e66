/*
 * STAND-IN for the maker's licence library (user name checksum), which is not available.
 * It always refuses: its checksums never match an authorization code.
 */
package com.solbeza.licensetool.authcode;

public class UserCheckSum {

    public UserCheckSum(String text) {
    }

    /** Always empty, never equal to the 2 checksum characters of an authorization code. */
    public String get2Char() {
        return "";
    }

    /** Always -1, a sum no authorization code can carry. */
    public static int getSumFromChar(String chars) {
        return -1;
    }
}
