/*
 * Reads the build date from a properties resource on the classpath, returning "" whenever it can't
 * be had.
 */
package BuildDater;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BuildDate {
    /**
     * The date the running code was built, yyyy-MM-dd: the build writes it into build.properties.
     */
    public static String getBuild() {
        Properties props = new Properties();
        try (InputStream in = BuildDate.class.getResourceAsStream("/build.properties")) {
            props.load(in);
        } catch (IOException | NullPointerException ex) {
            // A missing resource gives a null stream, and Properties.load then throws
            // NullPointerException, so that case also ends here with "".
            return "";
        }
        return props.getProperty("build.date", "");
    }
}
