package com.galtalor.android.mss.sdk;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

/**
 * Adapter of the @NullableString fields: a JSON null stays null, and a null value is written as
 * an explicit null so the server can clear the field.
 */
class JsonAdapterNullableString extends JsonAdapter<String> {

    @Override
    public String fromJson(JsonReader reader) throws IOException {
        if (reader.peek() == JsonReader.Token.NULL) {
            // nextNull consumes the token and returns null, so the field stays null.
            return reader.nextNull();
        }
        return reader.nextString();
    }

    @Override
    public void toJson(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            // The null is written even when the writer skips nulls, and the writer's own setting
            // is restored for the remaining fields.
            boolean serializeNulls = writer.getSerializeNulls();
            writer.setSerializeNulls(true);
            writer.nullValue();
            writer.setSerializeNulls(serializeNulls);
        } else {
            writer.value(value);
        }
    }
}
