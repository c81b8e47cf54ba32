// Stand-in for org.geometerplus.fbreader.book.BookCollection of the reader engine the app is
// built on (not available): the set of book files found in the watched folders.
package org.geometerplus.fbreader.book;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

public class BookCollection {

    private final Set<String> myPaths = new TreeSet<String>();

    /**
     * Brings the collection in line with the file system at path: a file is added, a missing
     * one removed, and a folder adds each file in it.
     */
    public synchronized void rescan(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isFile()) {
                        myPaths.add(child.getPath());
                    }
                }
            }
        } else if (file.isFile()) {
            myPaths.add(file.getPath());
        } else {
            myPaths.remove(file.getPath());
        }
    }

    public synchronized Set<String> getPaths() {
        return new TreeSet<String>(myPaths);
    }
}
