/*
 * Empties the app's cache directory by recursively deleting its files and subdirectories, ignoring
 * any failure.
 */
package com.valneza.enjaycrm.singleton;

import android.content.Context;

import java.io.File;

public class Background {

    public static void deleteCache(Context context) {
        if (context != null) {
            try {
                File dir = context.getCacheDir();
                if (dir != null) {
                    deleteDir(dir);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes children depth first because File.delete removes only empty directories. It stops at
     * the first child that fails and returns false, leaving the remaining entries in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            try {
                if (children != null) {
                    for (String child : children) {
                        boolean success = deleteDir(new File(dir, child));
                        if (!success) {
                            return false;
                        }
                    }
                }
                return dir.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null, or a path that is neither a file nor a directory (such as a missing one),
            // counts as failure.
            return false;
        }
    }
}
