package org.geometerplus.android.fbreader.libraryService;

import android.os.FileObserver;

import org.geometerplus.fbreader.book.BookCollection;

public final class Observer extends FileObserver {

    private final BookCollection myCollection;

    private static final int MASK =
        FileObserver.ATTRIB |
        FileObserver.CLOSE_WRITE |
        FileObserver.MOVED_FROM |
        FileObserver.MOVED_TO |
        FileObserver.DELETE |
        FileObserver.DELETE_SELF |
        FileObserver.MOVE_SELF;

    private final String myPrefix;

    public Observer(String path, BookCollection collection) {
        super(path, MASK);
        // Event paths are relative to the watched directory, so this prefix turns them into full
        // paths for rescan.
        myPrefix = path + '/';
        myCollection = collection;
    }

    @Override
    public void onEvent(int event, String path) {
        // Drops the high flag bits, so the plain event constants below still match.
        event &= FileObserver.ALL_EVENTS;

        System.err.println("Event " + event + " on " + path);

        // All handled file events rescan the same full path. Changes to the watched directory
        // itself are ignored. Case order does not affect matching, so default still only catches
        // unlisted events.
        switch (event) {
            case FileObserver.ATTRIB: // modified existing book
            case FileObserver.CLOSE_WRITE: // new book or modified existing book
                myCollection.rescan(myPrefix + path);
                break;
            case FileObserver.MOVED_FROM: // remove old book
            case FileObserver.DELETE: // remove old book
                myCollection.rescan(myPrefix + path);
                break;
            case FileObserver.MOVED_TO:  // add new book
                myCollection.rescan(myPrefix + path);
                break;
            default:
                System.err.println("Unexpected event " + event + " on " + myPrefix + path);
                // unexpected event
                break;
            case FileObserver.DELETE_SELF:
            case FileObserver.MOVE_SELF:
                // do nothing;
                break;
        }
    }
}
