/*
 * Colour helpers; Integer.decode also reads a leading 0 as octal, and a value it cannot read
 * throws NumberFormatException.
 */
package myTools;

import java.awt.Color;

public class MyTools {
    /**
     * A plot_color value to a Color: a decimal RGB integer such as 16711680 (red), or the same in
     * hex written as #ff0000 or 0xff0000.
     */
    public static Color intToColor(String value) {
        return new Color(Integer.decode(value.trim()));
    }
}
