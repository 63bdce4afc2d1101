// Stand-in for the Places SDK's resource class (com.google.android.libraries.places.R), not the real library: the one
// id the app reads from it. In a merged Android build a library's R.id.checkbox is the app's own id of that name.
package com.google.android.libraries.places;

public final class R {
    public static final class id {
        public static final int checkbox = com.selrazo.eceasy.R.id.checkbox;
    }
}
