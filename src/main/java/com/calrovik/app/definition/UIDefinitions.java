/*
 * Maps integer codes to background variants: each BackgroundType carries a code, and a map built
 * once at class load lets get find the constant for a code.
 */
package com.calrovik.app.definition;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UIDefinitions {
    public enum BackgroundType {
        Unknown(-1),
        Rounded(0),
        Right(1),
        Left(2),
        BottomRight(3),
        BottomLeft(4),
        Bottom(5),
        Plain(6),
        Top(7),
        TopRight(8),
        TopLeft(9),
        RoundedPurple(10),
        TopPurple(11),
        SelectedTop(12),
        SelectedBottom(13),
        SelectedPlain(14),
        SelectedRounded(15);

        private int id;

        BackgroundType(int type) {
            this.id = type;
        }

        public int getCode() {
            return id;
        }

        private static final Map<Integer, BackgroundType> lookup
                = new HashMap<>();

        static {
            // Each code is distinct, so no entry overwrites another.
            for (BackgroundType s : EnumSet.allOf(BackgroundType.class))
                lookup.put(s.getCode(), s);
        }

        /**
         * Returns null for an unlisted code: get(16) gives null, while get(-1) gives Unknown.
         */
        public static BackgroundType get(int code) {
            return lookup.get(code);
        }
    }
}
