/*
 * Jackson deserializer that reads a JSON string as a Date in day/month/year hour:minute:second
 * form. It returns null instead of failing when the text does not match.
 */
package br.com.lordavan.commons.jsonprocessor.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonDateDeserializer extends JsonDeserializer<Date> {

    private final SimpleDateFormat sdf;

    public JsonDateDeserializer() {
        this.sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    }

    @Override
    public Date deserialize(JsonParser jsonparser, DeserializationContext context) throws IOException, JsonProcessingException {
        Date date = null;
        try {
            // Any exception, including a parse failure on text that does not match the pattern, is
            // swallowed, so a bad value yields null.
            date = this.sdf.parse(jsonparser.getText());
        } catch (Exception e) {
            // Data nao identificada no padrao
        }
        return date;
    }
}
