/*
 * Bundles a source address and port with a freshly created TLV chain.
 */
package com.solbeza.nms.daemon;

import com.solbeza.nms.jetview.TLV.TLVChain;

import java.net.InetAddress;

class TLVCmd {
	InetAddress source;
	int port;
	TLVChain tlvChain = new TLVChain(10);
}
