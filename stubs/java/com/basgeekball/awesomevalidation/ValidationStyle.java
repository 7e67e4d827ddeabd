// Stand-in for com.basgeekball:awesome-validation (not served here), written from the app's calls.
// The app only asks for BASIC: errors are shown with setError on the field itself.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
