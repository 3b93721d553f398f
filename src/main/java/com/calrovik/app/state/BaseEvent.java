/*
 * Base for binary state events: the first 16 bytes of an event are decoded into a uuid string that
 * serves as the event id. Static helpers turn raw bytes into lowercase hex, into that uuid text
 * form, and into big-endian longs and doubles.
 */
package com.calrovik.app.state;

import com.calrovik.app.state.Response.MSResponse;

public class BaseEvent implements MSResponse {
    public String uuid;

    private static final String HEXES = "0123456789abcdef";

    /**
     * Matches the 16 bytes the uuid occupies.
     */
    public int getEventSize() {
        return 16;
    }

    /**
     * data needs at least 16 bytes, or getUuidFromIndex throws ArrayIndexOutOfBoundsException.
     */
    public BaseEvent(byte[] data){
        this.uuid = getUuid(data);
    }

    /**
     * Reads 16 bytes from index. The 4-byte group and the two 2-byte groups are stored least
     * significant byte first, so each is reversed; the last 8 bytes are kept in order. The result
     * has 8-4-4-16 hex digits, e.g. bytes 01 02 03 04 at index give the leading group 04030201.
     */
    public static String getUuidFromIndex(byte[] eventData, Integer index) {

        byte[] uLongData = new byte[4];
        byte[] uShortData1 = new byte[2];
        byte[] uShortData2 = new byte[2];
        byte[] uCharData = new byte[8];

        uLongData[0] = eventData[index + 3];
        uLongData[1] = eventData[index + 2];
        uLongData[2] = eventData[index + 1];
        uLongData[3] = eventData[index + 0];

        uShortData1[0] = eventData[index + 5];
        uShortData1[1] = eventData[index + 4];

        uShortData2[0] = eventData[index + 7];
        uShortData2[1] = eventData[index + 6];

        for (int j = 8; j < 16; j++) {
            uCharData[j - 8] = eventData[index + j];
        }

        String parsedLong = getHex(uLongData);
        String parsedShort1 = getHex(uShortData1);
        String parsedShort2 = getHex(uShortData2);
        StringBuilder uuidBuilder = new StringBuilder(String.format("%s-%s-%s-", parsedLong, parsedShort1, parsedShort2));
        String[] parsedChar = new String[8];

        for (int i = 0; i < parsedChar.length; i++) {
            parsedChar[i] = getHex(uCharData[i]);
            uuidBuilder.append(parsedChar[i]);
        }

        return uuidBuilder.toString();
    }

    public static String getUuid(byte[] eventData) {
        return getUuidFromIndex(eventData, 0);
    }

    /**
     * Emits the high nibble, then the low nibble; masking first keeps negative bytes in range, so
     * 0xAB gives "ab".
     */
    public static String getHex(byte b) {
        final StringBuilder hex = new StringBuilder(2);
        hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
        return hex.toString();
    }

    /**
     * Returns null for null and an empty string for an empty array.
     */
    public static String getHex(byte[] raw) {
        if (raw == null) return null;

        final StringBuilder hex = new StringBuilder(2 * raw.length);

        for (byte b : raw)
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));

        return hex.toString();
    }

    /**
     * Combines 8 bytes most significant first, so {0,0,0,0,0,0,1,0} gives 256; an array that is
     * null or not exactly 8 bytes yields 0.
     */
    public static long toLong(byte[] data, int index) {
        if (data == null || data.length != 8) return 0x0;
        return (long) (
                (long) (0xff & data[index + 0]) << 56 |
                        ((long) (0xff & data[index + index + 1]) << 48 |
                                ((long) (0xff & data[index + 2]) << 40 |
                                        ((long) (0xff & data[index + 3]) << 32 |
                                                ((long) (0xff & data[index + 4]) << 24 |
                                                        ((long) (0xff & data[index + 5]) << 16 |
                                                                ((long) (0xff & data[index + 6]) << 8 |
                                                                        ((long) (0xff & data[index + 7]) << 0
                                                                        )))))))
        );
    }

    public static long toLong(byte[] data) {
        return toLong(data, 0);
    }

    /**
     * Reads the 8 bytes as the bit pattern of an IEEE 754 double; the same invalid input gives
     * 0.0.
     */
    public static double toDouble(byte[] data, int index) {
        if (data == null || data.length != 8) return 0x0;
        return Double.longBitsToDouble(toLong(data, index));
    }


    public static double toDouble(byte[] data) {
        return toDouble(data, 0);
    }

    @Override
    public String getId() {
        return uuid;
    }

}
