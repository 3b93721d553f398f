/*
 * Pairs a weather symbol ID and text with up to four bitmaps, chosen by white or green colour and
 * by day or night. The bitmaps are transient, so serialization keeps only the ID and text; images
 * must be supplied again through addImage. extractInfoFromUrl derives the ID and the colour and
 * day flags from a symbol file name.
 */
package com.calrovik.app.element.weather;

import android.graphics.Bitmap;

import java.io.Serializable;

public class WeatherSymbol implements Serializable {

    private int id;
    private transient Bitmap imgDayGreen;
    private transient Bitmap imgNightGreen;
    private transient Bitmap imgDayWhite;
    private transient Bitmap imgNightWhite;
    private String text;

    private static final long serialVersionUID = 6247030072534486139L;

    public WeatherSymbol(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public WeatherSymbol(int id, Bitmap img, boolean useWhiteImages, boolean isDayImage) {
        this.id = id;
        this.addImage(img, useWhiteImages, isDayImage);
    }

    /**
     * Uses one bitmap per colour for both the day and the night slot.
     */
    public WeatherSymbol(int id, Bitmap imgW, Bitmap imgG, String text) {
        this.id = id;
        this.imgNightWhite = imgW;
        this.imgDayWhite = imgW;
        this.imgNightGreen = imgG;
        this.imgDayGreen = imgG;
        this.text = text;
    }

    /**
     * Parses the text between the first and last underscore and adds one; for sym_3_wd.png that
     * text is 3, giving 4. When values is given it needs at least two slots. values[0] records
     * whether the character after the last underscore is w, and values[1] whether the next one is
     * d; both are true in that example. Failures are swallowed: -1 comes back if the ID did not
     * parse, otherwise the parsed ID with values possibly left unset.
     */
    public static int extractInfoFromUrl(String url, boolean[] values) {
        int id = -1;
        int from = url.indexOf('_') + 1;
        int to = url.lastIndexOf('_');
        try {
            id = Integer.parseInt(url.substring(from, to)) + 1;
            if (values != null) {
                from = to + 1;
                to = url.indexOf('.') - 1;
                values[0] = url.substring(from, to).equals("w");
                values[1] = url.substring(from+1, to+1).equals("d");
            }
        } catch (Exception e) {
            // wrong symbol id substring between first and last underscore -> ERROR
        }
        return id;
    }

    public int getID() {
        return this.id;
    }

    /**
     * Returns null for any colour and day combination that was never given a bitmap.
     */
    public Bitmap getSymbol(boolean isWhite, boolean dayImage) {
        if (isWhite) {
            if (dayImage) {
                return this.imgDayWhite;
            } else {
                return this.imgNightWhite;
            }
        } else {
            if (dayImage) {
                return this.imgDayGreen;
            } else {
                return this.imgNightGreen;
            }
        }
    }

    public String getText() {
        return this.text;
    }

    public void addImage(Bitmap img, boolean isWhite, boolean isDay) {
        if (isWhite) {
            if (isDay) {
                this.imgDayWhite = img;
            } else {
                this.imgNightWhite = img;
            }
        } else {
            if (isDay) {
                this.imgDayGreen = img;
            } else {
                this.imgNightGreen = img;
            }
        }

    }

    /**
     * True only for IDs 1 to 6 inclusive.
     */
    public boolean hasNightEquivalent() {
        return this.id > 0 && this.id <= 6;
    }
}
