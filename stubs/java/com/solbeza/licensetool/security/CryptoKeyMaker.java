/*
 * STAND-IN for the maker's licence library (licence file key), which is not available.
 * It always refuses: it holds no key, so no licence file decrypts (see CryptoFileHandler).
 */
package com.solbeza.licensetool.security;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class CryptoKeyMaker {
    private static CryptoKeyMaker instance;
    private String algorithm = "";

    private CryptoKeyMaker() {
    }

    public static synchronized CryptoKeyMaker getInstance() {
        if (instance == null)
            instance = new CryptoKeyMaker();
        return instance;
    }

    public void useSHA1AndDESede() {
        algorithm = "PBEWithSHA1AndDESede";
    }

    /** Always null: the maker's key material is not part of the stand-in. */
    public Key makeKey() {
        return null;
    }

    /** Always null, there is no key. */
    public AlgorithmParameterSpec getKeyParams() {
        return null;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
