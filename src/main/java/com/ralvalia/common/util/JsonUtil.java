/*
 * Turns objects into JSON strings and back, using one shared ObjectMapper.
 */
package com.ralvalia.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtil {

    /**
     * Unknown properties are ignored, so JSON with extra fields, such as a token's user claim,
     * still reads into a smaller class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static String parse(Object o) throws JsonProcessingException {
        // Throws JsonProcessingException when the object cannot be serialized.
        return MAPPER.writeValueAsString(o);
    }

    /**
     * Returns null for a null string, as when a cache key is absent.
     */
    public static <T> T convert(String json, Class<T> clazz) throws JsonProcessingException {
        return json == null ? null : MAPPER.readValue(json, clazz);
    }
}
