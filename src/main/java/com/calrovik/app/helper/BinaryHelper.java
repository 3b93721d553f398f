package com.calrovik.app.helper;

/**
 * Helpers for the binary frames of the Miniserver.
 */
public class BinaryHelper {

    /**
     * Reverses the byte order of the whole array in place (little-endian to big-endian) and
     * returns the same array.
     */
    public static byte[] revertBytes(byte[] bytes) {
        if (bytes == null)
            return null;
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte tmp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = tmp;
        }
        return bytes;
    }
}
