/*
 * Stand-in for Bukkit's plug-in class loader: classes from the server first, then from the plug-in's jar or
 * folder, then from the plug-ins loaded before it; resources from the plug-in's own jar or folder first.
 */
package org.bukkit.plugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import org.bukkit.Server;

public class PluginClassLoader extends URLClassLoader {
    private final List<PluginClassLoader> loaders;

    public PluginClassLoader(File file, List<PluginClassLoader> loaders) throws MalformedURLException {
        super(new URL[]{file.toURI().toURL()}, Server.class.getClassLoader());
        this.loaders = loaders;
        loaders.add(this);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return own(name);
        } catch (ClassNotFoundException e) {
            for (PluginClassLoader loader : loaders)
                if (loader != this) try {
                    return loader.own(name);
                } catch (ClassNotFoundException ignored) {}
            throw e;
        }
    }

    private Class<?> own(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }
}
