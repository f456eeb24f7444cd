package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Response that holds only a success flag, which defaults to false.
 */
public class GenericResponse implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Boolean for success response */
    public boolean success;
}
