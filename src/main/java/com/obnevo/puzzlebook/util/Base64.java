package com.obnevo.puzzlebook.util;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks), as the server and the stored
 * preferences use it. decode skips line breaks and other characters outside the alphabet; it
 * throws IllegalArgumentException on a malformed end.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
