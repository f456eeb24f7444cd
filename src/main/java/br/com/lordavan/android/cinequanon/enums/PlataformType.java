/*
 * Identifies the client platform by id; Android, with id 1, is the only entry.
 */
package br.com.lordavan.android.cinequanon.enums;

public enum PlataformType {

    Android(1);

    public int id;

    PlataformType(int id) {
        this.id = id;
    }

}
