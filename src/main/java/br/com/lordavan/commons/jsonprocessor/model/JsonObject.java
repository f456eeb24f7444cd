package br.com.lordavan.commons.jsonprocessor.model;

import java.util.LinkedHashMap;

/**
 * Classe para representar objetos JSON.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

    /**
     * Fixed so serialized instances keep a stable version id.
     */
    private static final long serialVersionUID = 1L;
}
