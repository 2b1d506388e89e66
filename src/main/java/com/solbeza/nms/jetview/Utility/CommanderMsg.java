/*
 * Builds fixed-size command packets for a device. Each gen or build method replaces mMsg with a
 * fresh zero-filled array, writes a type byte at index 1 and a sub type at index 5, copies a
 * 6-byte destination MAC to indexes 6 to 11 where one is given, and records the length.
 * getCommanderMsg and getMsgLength then report whichever message was built last.
 */
package com.solbeza.nms.jetview.Utility;

public class CommanderMsg {

    private short mType;
    private short m_ret;
    private short mSubType;
    private byte[] m_mac;
    private byte[] mMsg;
    private int mMsgLength;
    /**
     * These match the indexes the gen methods write as literals for type, sub type and MAC.
     */
    final int typeOffset = 1;
    final int subTypeOffset = 5;
    final int macOffset = 6;

    public CommanderMsg(int type, int stype) {
        mType = (short) type;
        mSubType = (short) stype;
    }

    public CommanderMsg() {
    }

    public int getMsgLength() {
        return mMsgLength;
    }

    /**
     * Leaves the packet in mMsg instead of returning it, so callers read it through
     * getCommanderMsg; the two discovery variants below differ from it only in bytes 12 to 14.
     */
    public void buildDiscoveryMsg() {
        mMsg = new byte[16];
        // Fill in sub type
        mMsg[5] = 4;

        mMsg[12] = -4;
        mMsg[13] = 41;
        mMsg[14] = -96;

        mMsgLength = mMsg.length;
    }

    public byte[] genDiscoveryMsg1() {
        mMsg = new byte[16];
        // Fill in sub type
        mMsg[5] = 4;

        mMsg[12] = 12;
        mMsg[13] = 42;
        mMsg[14] = -96;


        mMsgLength = mMsg.length;
        return mMsg;
    }

    public byte[] genDiscoveryMsg2() {
        mMsg = new byte[16];
        // Fill in sub type
        mMsg[5] = 4;

        mMsg[12] = 4;
        mMsg[13] = -4;
        mMsg[14] = 18;

        mMsgLength = mMsg.length;
        return mMsg;

    }

    public byte[] genSysMsg(byte[] destMac) {
        mMsg = new byte[16];

        mMsg[1] = 5;

        // sub type
        mMsg[5] = 4;

        mMsgLength = mMsg.length;
        // mac address
        System.arraycopy(destMac, 0, mMsg, 6, 6);
        return mMsg;
    }

    public byte[] genNetMsg(byte[] destMac) {
        mMsg = new byte[16];

        mMsg[1] = 7;

        // sub type
        mMsg[5] = 4;

        mMsgLength = mMsg.length;
        // mac address
        System.arraycopy(destMac, 0, mMsg, 6, 6);
        return mMsg;
    }

    /**
     * Lays out 44 bytes: MAC at 6 to 11, account from 12, password from 28 to 43, both as
     * platform-default-charset bytes. An account over 16 bytes runs into the password area and is
     * then overwritten by it; a password over 16 bytes or an account over 32 makes arraycopy
     * throw.
     */
    public byte[] genAuthMsg(byte[] destMac, String id, String pw) {
        mMsg = new byte[44];

        // type
        mMsg[1] = 9;

        // sub type
        mMsg[5] = 32;
        mMsgLength = mMsg.length;
        // convert Account and password to bytes
        byte[] bId = id.getBytes();
        byte[] bPasswd = pw.getBytes();

        // mac address
        System.arraycopy(destMac, 0, mMsg, 6, 6);

        // Account
        System.arraycopy(bId, 0, mMsg, 12, bId.length);

        // Password
        System.arraycopy(bPasswd, 0, mMsg, 28, bPasswd.length);

        return mMsg;
    }

    public byte[] genRebootMsg(byte[] destMac) {
        mMsg = new byte[16];

        mMsg[1] = 4;

        // sub type
        mMsg[5] = 4;
        mMsgLength = mMsg.length;

        // mac address
        System.arraycopy(destMac, 0, mMsg, 6, 6);
        return mMsg;
    }

    /**
     * Lays out 33 bytes: MAC at 6 to 11, byte 12 left zero, IP at 13 to 16 (6 + 7), netmask at 17
     * to 20 and gateway at 21 to 24. Each address array needs at least 4 bytes.
     */
    public byte[] genEditNetMsg(byte[] destMac, byte[] newIP, byte[] newNetmask, byte[] newGateway) {
        mMsg = new byte[33];

        mMsg[1] = 8;

        // sub type
        mMsg[5] = 21;
        mMsgLength = mMsg.length;

        // copy mac addr
        System.arraycopy(destMac, 0, mMsg, 6, 6);

        // fill in ip,mask and gateway
        System.arraycopy(newIP, 0, mMsg, 6 + 7, 4);
        System.arraycopy(newNetmask, 0, mMsg, 6 + 7 + 4, 4);
        System.arraycopy(newGateway, 0, mMsg, 6 + 7 + 8, 4);

        return mMsg;
    }

    /**
     * The 526-byte packet takes its type byte from the caller and sets both bytes 4 and 5 to 2,
     * leaving everything after the MAC zero.
     */
    public byte[] genFileUploadMsg(byte[] destMac, byte t) {
        mMsg = new byte[526];

        mMsg[1] = t;
        mMsg[4] = 2;
        mMsg[5] = 2;
        mMsgLength = mMsg.length;
        System.arraycopy(destMac, 0, mMsg, 6, 6);
        return mMsg;
    }
    
    public byte[] genFileDownloadMsg(byte[] destMac) {
        mMsg = new byte[16];

        mMsg[1] = 2;

        mMsg[5] = 2;
        mMsgLength = mMsg.length;
        System.arraycopy(destMac, 0, mMsg, 6, 6);
        return mMsg;
    }
    
    public byte[] genCommit2FlashMsg(byte[] destMac) {
        mMsg = new byte[18];

        mMsg[1] = 10;
        mMsg[5] = 4;
        mMsgLength = mMsg.length;
        System.arraycopy(destMac, 0, mMsg, 6, 6);
        return mMsg;
    }

    public byte[] getCommanderMsg() {
        return mMsg;
    }
}
