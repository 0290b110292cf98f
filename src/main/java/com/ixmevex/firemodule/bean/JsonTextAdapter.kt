/*
 * A Gson TypeAdapter that turns a field into a String whatever JSON shape it arrives in, and
 * writes it back as a plain JSON string.
 */
package com.ixmevex.firemodule.bean

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a field that some records send as a string and others as an array (a unit's or a
 * pipeline's points are JSON text, a plan's points are its patrol points): a string as itself,
 * anything else as its JSON text.
 */
class JsonTextAdapter : TypeAdapter<String>() {
    override fun write(out: JsonWriter, value: String?) {
        out.value(value)
    }

    /**
     * For example, "abc" gives abc, [1,2] gives the text [1,2], 5 gives "5" and true gives "true".
     */
    override fun read(reader: JsonReader): String? = when (reader.peek()) {
        // Consumes the null token so the reader moves on to the next field.
        JsonToken.NULL -> null.also { reader.nextNull() }
        JsonToken.STRING -> reader.nextString()
        else -> JsonParser.parseReader(reader).toString()
    }
}
