package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Object model to requests errors responses
 * <br/><br/>
 *
 * E.g.:
 *
 * <RA>
 *      <br/>
 *      location: , <br/>
 *      name: ,<br/>
 *      description: <br/>
 * </RA>
 */
public class RequestError implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Location of error */
    public String location;

    /** Name of error */
    public String name;

    /** Description of error */
    public String description;
}
