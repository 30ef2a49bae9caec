package com.galtalor.android.mss.sdk;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

/**
 * Reads a JSON null string as "", so String fields of the models are never null.
 */
class JsonAdapterNullEmptyString extends JsonAdapter<String> {

    @Override
    public String fromJson(JsonReader reader) throws IOException {
        // Consuming the null token keeps the reader in step, so the next field reads from the
        // right place.
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull();
            return "";
        }
        return reader.nextString();
    }

    @Override
    public void toJson(JsonWriter writer, String value) throws IOException {
        writer.value(value);
    }
}
