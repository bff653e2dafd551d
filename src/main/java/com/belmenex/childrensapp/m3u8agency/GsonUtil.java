/*
 * Parses a JSON string into an instance of the given class with a Gson built fresh on each call;
 * the pretty-printing, null, HTML-escaping and map-key options it sets affect only output, not
 * parsing.
 */
package com.belmenex.childrensapp.m3u8agency;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil
{
	public static <T> T fromJson(String gsonString, Class<T> classT)
    {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .serializeNulls()
                .create();
        return gson.fromJson(gsonString, classT);

    }
}
