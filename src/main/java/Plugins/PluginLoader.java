/*
 * Collects instances of T from the jars in one folder: loadAllPlugins lists the jars, puts them
 * behind a new class loader and lets ServiceLoader create every declared implementation. setDir
 * must come before loading; otherwise the working directory is searched.
 */
package Plugins;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.ServiceLoader;

/**
 * Loads the implementations of a type that the jars of one folder declare through
 * META-INF/services.
 */
public class PluginLoader<T> {
    private final Class<T> type;
    private File dir = new File(".");

    public PluginLoader(Class<T> type) {
        this.type = type;
    }

    public void setDir(String dir) {
        this.dir = new File(dir);
    }

    // A missing folder, or one without jars, gives an empty list.
    public ArrayList<T> loadAllPlugins() {
        ArrayList<T> found = new ArrayList<>();
        File[] jars = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".jar"));
        // listFiles gives null when dir is not a readable folder
        if (jars == null || jars.length == 0) return found;
        URL[] urls = new URL[jars.length];
        try {
            for (int x = 0; x < jars.length; x++) urls[x] = jars[x].toURI().toURL();
        } catch (MalformedURLException ex) {
            return found;
        }
        // the parent is T's own loader, so the loaded classes see the same T and their instances
        // fit the list; each call builds a new loader and new instances
        URLClassLoader loader = new URLClassLoader(urls, type.getClassLoader());
        for (T plugin : ServiceLoader.load(type, loader)) found.add(plugin);
        return found;
    }
}
