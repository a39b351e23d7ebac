/*
 * A helper for building a string of one repeated character.
 */
package MiscTools;

public class StringTools {
    // a count below 1 gives ""
    public static String repeat(char chr, int count) {
        return String.valueOf(chr).repeat(Math.max(0, count));
    }
}
