/*
 * An implementation answers two path strings; ServiceLoader finds implementations through the
 * declared service file.
 */
package MuSIC;

/**
 * A tool plug-in: a jar in Plugins/Tools declares its implementations in
 * META-INF/services/MuSIC.Plugin.
 */
public interface Plugin {
    String getPath();

    String getFinalPathName();
}
