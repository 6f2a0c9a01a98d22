/*
 * Tests registration, login and account lookups through the API. Mail codes are cached in Redis
 * and sent through GreenMail, and registration stores a normalized user with the default role.
 * Login answers a JWT whose user claim the tests decode. The failure cases check the envelope's
 * message and that no extra row is written.
 */
package com.ralvalia.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.ralvalia.ApiTest;
import com.ralvalia.common.response.R;

import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class AccountTest extends ApiTest {

    @Test
    void emailCodeIsCachedForTenMinutesAndMailed() throws Exception {
        // The mixed-case address is used in lower case, so both the Redis key and the mail
        // recipient are lower-cased.
        String code = sendEmailCode(0, "Bob@Example.com");
        assertTrue(code.matches("\\d{6}"));
        long ttl = redis.getExpire("bob@example.com");
        // The key lives for 600 seconds; the lower bound allows up to ten seconds between sending
        // and reading the TTL.
        assertTrue(ttl > 590 && ttl <= 600);
        // Mail from earlier tests stays on the shared server, so the newest message is the one
        // just sent.
        MimeMessage message = mail.getReceivedMessages()[mail.getReceivedMessages().length - 1];
        assertEquals("bob@example.com", message.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(message);
        assertTrue(body.contains(code));
        assertTrue(body.contains("=E6=B3=A8=E5=86=8C") || body.contains("注册"));
    }

    @Test
    void registryStoresTheUserAndGrantsTheDefaultRole() throws Exception {
        long id = register("Bob", "Bob@Example.com", "secret1");
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM user WHERE id = ?", id);
        assertEquals("bob", row.get("username"));
        assertEquals("bob@example.com", row.get("email"));
        // $2a$ is the BCrypt hash prefix, so the password is stored hashed.
        assertTrue(row.get("password").toString().startsWith("$2a$"));
        assertNotNull(row.get("create_time"));
        assertEquals(1, ((Number) row.get("enabled")).intValue());
        // Registration grants role 1, the default role that the base class keeps.
        assertEquals(1L, jdbc.queryForObject("SELECT rid FROM user_role WHERE uid = ?", Long.class, id));
    }

    @Test
    void loginAnswersATokenOfTheUserAndRecordsTheTime() throws Exception {
        long id = register("bob", "bob@example.com", "secret1");
        // Login accepts the email in place of the username; the id claim is a string, and the
        // first role is 1.
        JsonNode user = claims(token("bob@example.com", "secret1"));
        assertEquals(String.valueOf(id), user.get("id").asText());
        assertEquals(1, user.get("roles").get(0).asInt());
        // The last login time may be written after the response, so the test polls up to 50 times
        // at 100 ms, five seconds in all, before asserting.
        for (int i = 0; i < 50 && jdbc.queryForObject("SELECT last_login_time FROM user WHERE id = ?", Long.class, id) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(jdbc.queryForObject("SELECT last_login_time FROM user WHERE id = ?", Long.class, id));
    }

    @Test
    void tokenIsRefreshedOnlyForAValidToken() throws Exception {
        register("bob", "bob@example.com", "secret1");
        String token = token("bob", "secret1");
        JsonNode refreshed = get("/security/token", token);
        assertEquals(R.SUCCESS, refreshed.get("code").asInt());
        // The refreshed token carries the same user.
        assertEquals("bob", claims(refreshed.get("data").asText()).get("username").asText());
        assertEquals(R.UNAUTHORIZED, get("/security/token", null).get("code").asInt());
        // Appending a character alters the signature part, so the changed token is refused as
        // unauthorized.
        assertEquals(R.UNAUTHORIZED, get("/security/token", token + "x").get("code").asInt());
    }

    @Test
    void existTellsWhetherAnEmailIsRegistered() throws Exception {
        register("bob", "bob@example.com", "secret1");
        // The lookup matches the address regardless of case and answers 1 or 0.
        assertEquals(1, get("/security/exist/BOB@example.com", null).get("data").asInt());
        assertEquals(0, get("/security/exist/carol@example.com", null).get("data").asInt());
    }

    @Test
    void registryRefusesWrongCodeMismatchAndTakenName() throws Exception {
        register("bob", "bob@example.com", "secret1");
        String code = sendEmailCode(0, "carol@example.com");
        // Prefixing the code makes only the code wrong while the rest of the request stays valid.
        Map<String, String> wrongCode = Map.of("username", "carol", "email", "carol@example.com",
                "password", "p1", "confirmPwd", "p1", "code", "x" + code);
        assertEquals("验证码错误", call(HttpMethod.POST, "/registry", wrongCode, null).get("message").asText());
        Map<String, String> mismatch = Map.of("username", "carol", "email", "carol@example.com",
                "password", "p1", "confirmPwd", "p2", "code", code);
        assertEquals("确认密码与密码不匹配", call(HttpMethod.POST, "/registry", mismatch, null).get("message").asText());
        Map<String, String> taken = Map.of("username", "bob", "email", "carol@example.com",
                "password", "p1", "confirmPwd", "p1", "code", code);
        assertEquals("用户名已存在", call(HttpMethod.POST, "/registry", taken, null).get("message").asText());
        // None of the refused attempts adds a row, so only the first user exists.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM user", Integer.class));
    }

    @Test
    void loginRefusesUnknownUserWrongPasswordAndDisabledUser() throws Exception {
        long id = register("bob", "bob@example.com", "secret1");
        assertEquals("用户不存在", login("nobody", "secret1").get("message").asText());
        assertEquals("密码不匹配", login("bob", "wrong").get("message").asText());
        // Disabling goes straight through the table, and login then reports the user as disabled.
        jdbc.update("UPDATE user SET enabled = 0 WHERE id = ?", id);
        JsonNode disabled = login("bob", "secret1");
        assertNotEquals(R.SUCCESS, disabled.get("code").asInt());
        assertEquals("用户[bob] 已被禁用", disabled.get("message").asText());
    }
}
