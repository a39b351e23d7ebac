/*
 * True when os.name starts with mac in any case, e.g. Mac OS X; false when the property is unset.
 */
package Tools;

public class SystemInfo {
    public static final boolean isMacOS = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
}
