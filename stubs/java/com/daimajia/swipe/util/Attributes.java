// Stand-in for com.daimajia.swipe:library (not served here), written from the app's calls.
package com.daimajia.swipe.util;

public class Attributes {
    /** Single: opening a row closes the others. Multiple (the default): rows stay open side by side. */
    public enum Mode {
        Single, Multiple
    }
}
