package com.dradaria.reyun.utils.aes;

/**
 * Padding of the AES cipher, named as the JCE names it.
 */
public enum PaddingMode {
    PKCS5Padding
}
