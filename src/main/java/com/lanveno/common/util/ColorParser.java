/*
 * Parses '#RRGGBB' with a separate '#AA' alpha, or '#AARRGGBB' with the alpha included, into an
 * ARGB int.
 */
package com.lanveno.common.util;

public class ColorParser {
    public static int parseColor(String colorString, String alphaString) {
        if (colorString.charAt(0) == '#') {
            long color = Long.parseLong(colorString.substring(1), 16);
            // Example: '#FF0000' with '#80' gives 0x80FF0000; the alpha string is read only for
            // seven-character input.
            if (colorString.length() == 7) {
                color = applyAlpha(color, alphaString);
            } else if (colorString.length() != 9) {
                throw new IllegalArgumentException("Unknown color");
            }
            return (int) color;
        }
        throw new IllegalArgumentException("Unknown color");
    }

    public static int applyAlpha(long color, String alphaString) {
        if (alphaString.charAt(0) != '#' || alphaString.length() != 3) {
            throw new IllegalArgumentException("Unknown alpha");
        }
        int alpha = Integer.parseInt(alphaString.substring(1), 16);
        // Alpha moves to the top byte and is ORed over the colour.
        return (int) (((alpha << 24) & 0xff000000) | color);
    }
}
