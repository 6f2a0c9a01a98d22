/*
 * Checks the response envelope: successful bodies come wrapped with a code and data, and
 * validation and authentication failures also answer an envelope with a code and message. It also
 * checks that GlobalResponseHandler asks injected exception handlers before its own mapping.
 */
package com.ralvalia.common.advice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalia.ApiTest;
import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.response.R;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class EnvelopeTest extends ApiTest {

    @Test
    void bodiesAreWrappedAndExceptionsAnswerAnEnvelope() throws Exception {
        JsonNode all = get("/role/all", null);
        assertEquals(R.SUCCESS, all.get("code").asInt());
        assertTrue(all.get("data").isArray());

        // A permission without a pattern fails validation, and an empty body fails as well.
        JsonNode invalid = call(HttpMethod.POST, "/permission", Map.of("name", "p"), null);
        assertEquals(R.FAILURE, invalid.get("code").asInt());
        assertEquals("路径模式不能为空", invalid.get("message").asText());
        assertEquals(R.FAILURE, call(HttpMethod.POST, "/permission", Map.of(), null).get("code").asInt());

        // A missing token and a malformed one both answer the unauthorized code in an envelope.
        assertEquals(R.UNAUTHORIZED, get("/profile/me", null).get("code").asInt());
        assertEquals(R.UNAUTHORIZED, get("/profile/me", "not-a-token").get("code").asInt());
    }

    @Test
    void injectedHandlersAreAskedFirst() {
        // The injected handler answers only for IllegalStateException and returns null otherwise,
        // which passes the exception on to the built-in handling.
        GlobalResponseHandler handler = new GlobalResponseHandler(List.of(
                e -> e instanceof IllegalStateException ? R.fail(418, "handled") : null));
        assertEquals("handled", handler.handle(new IllegalStateException("x")).getMessage());
        assertEquals("biz", handler.handle(new BizException("biz")).getMessage());
        // An unexpected exception gets the generic error code and a fixed message, so its own
        // message is not returned.
        R<?> unknown = handler.handle(new NullPointerException("secret"));
        assertEquals(R.ERROR, unknown.getCode());
        assertEquals("服务器内部错误", unknown.getMessage());
    }
}
