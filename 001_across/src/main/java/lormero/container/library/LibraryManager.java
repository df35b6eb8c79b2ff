package lormero.container.library;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;

import lormero.ontology.LibInfo;

/**
 * The jar libraries stored in a folder, by name, and the class loaders over them: agents started
 * with the same libraries share one class loader.
 */
public class LibraryManager {

    private final File folder;
    private final HashMap<List<String>, ClassLoader> loaders = new HashMap<List<String>, ClassLoader>();

    public LibraryManager(File folder) {
        this.folder = folder;
    }

    /** @return the name under which the library is stored, or null when the file is not a jar */
    public String getLibraryName(File lib) {
        String n = lib.getName();
        return n.endsWith(".jar") && n.length() > 4 ? n : null;
    }

    public boolean exists(String libraryName) {
        return new File(folder, libraryName).isFile();
    }

    /** Copies the jar into the library folder. @return its record, or null when it cannot be stored */
    public LibInfo storeLibrary(File lib, String description) {
        String n = getLibraryName(lib);
        if (n == null || !lib.isFile()) {
            return null;
        }
        try {
            folder.mkdirs();
            Files.copy(lib.toPath(), new File(folder, n).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            return null;
        }
        LibInfo li = new LibInfo();
        li.setName(n);
        li.setDescription(description);
        return li;
    }

    /** @return a class loader over the stored libraries, or the platform's own for none */
    public synchronized ClassLoader getClassLoader(List<String> libraries) throws MalformedURLException {
        ClassLoader parent = LibraryManager.class.getClassLoader();
        if (libraries == null || libraries.isEmpty()) {
            return parent;
        }
        ClassLoader cl = loaders.get(libraries);
        if (cl == null) {
            URL[] urls = new URL[libraries.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = new File(folder, libraries.get(i)).toURI().toURL();
            }
            cl = new URLClassLoader(urls, parent);
            loaders.put(new java.util.ArrayList<String>(libraries), cl);
        }
        return cl;
    }
}
