package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Object model to verify user available (avaibleUser) response
 */
public class UserAvailable implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Boolean for success response */
    public boolean success;

    /** Custom message in case of error */
    public String customMessage;
}
