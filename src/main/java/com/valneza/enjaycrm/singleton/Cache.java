package com.valneza.enjaycrm.singleton;

import android.util.LruCache;

/**
 * Process-wide in-memory cache of lists fetched from the server or read from the database (users,
 * teams, tags, templates, field definitions and layouts per module). Keys are strings such as
 * "cache_users" or module name + "list"; values are whatever the caller put and are cast back on
 * get. Login empties it with evictAll when the user or the CRM changes.
 */
public class Cache {

    /**
     * Number of entries kept. Past this, the entry used least recently is dropped, and the next
     * get for it returns null so the caller reads the database or the server again.
     */
    private static final int MAX_ENTRIES = 100;

    private static Cache sInstance;
    private final LruCache<Object, Object> lru;

    private Cache() {
        lru = new LruCache<>(MAX_ENTRIES);
    }

    /**
     * Created on first call. Synchronized because services and worker threads read and fill the
     * cache too.
     */
    public static synchronized Cache getInstance() {
        if (sInstance == null) {
            sInstance = new Cache();
        }
        return sInstance;
    }

    public LruCache<Object, Object> getLru() {
        return lru;
    }
}
