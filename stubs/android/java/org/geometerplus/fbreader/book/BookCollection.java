// Stand-in for org.geometerplus.fbreader.book.BookCollection of the reader engine the app is
// built on (not available): the set of book files found in the watched folders.
package org.geometerplus.fbreader.book;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

public class BookCollection {

    private final Set<String> myPaths = new TreeSet<String>();

    /**
     * Brings the collection in line with the file at path: an existing file is added, a missing
     * one removed.
     */
    public synchronized void rescan(String path) {
        if (new File(path).isFile()) {
            myPaths.add(path);
        } else {
            myPaths.remove(path);
        }
    }

    public synchronized Set<String> getPaths() {
        return new TreeSet<String>(myPaths);
    }
}
