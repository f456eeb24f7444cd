/*
 * Shared Jackson factory and mapper, plus a helper that parses a JSON string into an instance of a
 * given class. JSON properties the class does not declare are ignored.
 */
package br.com.lordavan.commons.jsonprocessor.helper;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public final class JsonHelper {

    public static final JsonFactory jsonFactory = new JsonFactory();
    public static final ObjectMapper mapper = new ObjectMapper();

    static {
        // Without this, readValue would throw on any JSON field that has no matching property in
        // the target class.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private JsonHelper() {
        // Throwing here blocks instantiation, even through reflection.
        throw new UnsupportedOperationException("A classe JsonHelper nao deve ser instanciada.");
    }

    public static <T> T stringToModel(String json, Class<T> model) throws JsonParseException, IOException {
        JsonParser parser = jsonFactory.createParser(json);
        return mapper.readValue(parser, model);
    }
}
