/*
 * The constructor takes a maximum and a tail length and keeps neither value.
 */
package MiscTools;

// Only constructed by Globals; nothing calls it yet.
public class StringTrimmer {
    public StringTrimmer(int maxLength, int tailLength) {
    }
}
