/*
 * STAND-IN for the maker's licence library (licence file decryption), which is not available.
 * It always refuses: decryptFile writes nothing and throws, so no licence file decrypts.
 */
package com.solbeza.licensetool.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class CryptoFileHandler {

    public CryptoFileHandler(Key key, AlgorithmParameterSpec keyParams, String algorithm) {
    }

    /** Closes both streams and refuses; the output stays empty. */
    public void decryptFile(InputStream from, OutputStream to) throws IOException {
        try {
            from.close();
        } finally {
            to.close();
        }
        throw new IOException("Licence file cannot be decrypted (licence library stand-in).");
    }
}
