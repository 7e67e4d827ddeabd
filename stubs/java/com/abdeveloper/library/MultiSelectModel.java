// Stand-in for the abdeveloper multi-select dialog library (not served here), written from the app's calls.
// One item of a MultiSelectDialog: the id handed back when it is chosen, and the name shown.
package com.abdeveloper.library;

public class MultiSelectModel {
    private final int id;
    private final String name;

    public MultiSelectModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    int getId() {
        return id;
    }

    String getName() {
        return name;
    }
}
