/*
 * A value object; loadGBFile may append continuation text to value and strips its quotes.
 */
package GenbankFileReader;

// A feature qualifier such as /label="lacZ": key label, value lacZ (without quotes).
public class Qualifier {
    public String key;
    public String value;

    public Qualifier(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
