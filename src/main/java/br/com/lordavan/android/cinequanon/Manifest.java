/*
 * Declares the custom permission name the app uses for push messages, as a constant.
 */
package br.com.lordavan.android.cinequanon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.lordavan.android.cinequanon.gcm.permission.C2D_MESSAGE";
    }
}
