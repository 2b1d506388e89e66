/*
 * STAND-IN for the maker's licence library (node information checksum), which is not available.
 * It always refuses: its checksums never match an authorization code.
 */
package com.solbeza.licensetool.authcode;

public class NfoCheckSum {

    public NfoCheckSum(String nodeInfo) {
    }

    /** Always empty, never equal to the 2 checksum characters of an authorization code. */
    public String get2Char(int compHiByte) {
        return "";
    }

    /** Always -1, a sum no authorization code can carry. */
    public static int getSumFromChar(String chars) {
        return -1;
    }
}
