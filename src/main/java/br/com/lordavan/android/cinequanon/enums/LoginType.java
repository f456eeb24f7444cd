/*
 * Names the two login methods by numeric id.
 */
package br.com.lordavan.android.cinequanon.enums;

public enum LoginType {

    CINEQUANON(1),
    FACEBOOK(2);

    public int id;

    LoginType(int id) {
        this.id = id;
    }

    /**
     * Returns null when no constant has the given id, so callers must handle that case.
     */
    public static LoginType valueOf(int id) {
        for (LoginType e : values()) {
            if (e.id == id) {
                return e;
            }
        }

        return null;
    }

}
