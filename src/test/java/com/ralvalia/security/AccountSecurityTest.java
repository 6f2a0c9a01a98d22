/*
 * Tests the signed-in account operations: changing and resetting a password, changing the email
 * and binding a mobile number. Before the class runs, a separate Java process serves SMS on the
 * port the base class names as the SMS endpoint. A daemon thread copies each line that process
 * prints into SMS_OUT, and the mobile test reads the sent message from that queue. Each test
 * starts with a freshly registered user and its token, because the base class wipes the database
 * before every test.
 */
package com.ralvalia.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalia.ApiTest;
import com.ralvalia.common.response.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class AccountSecurityTest extends ApiTest {

    private static Process sms;
    /**
     * Lines printed by the SMS process, in order; the setup consumes the startup line, so the next
     * line a test polls is a sent message.
     */
    private static final BlockingQueue<String> SMS_OUT = new LinkedBlockingQueue<>();

    /**
     * Token of the user registered in signIn, renewed for each test.
     */
    private String token;

    /**
     * The SMS stand-in of stubs/ on the port that the tests' settings name.
     */
    @BeforeAll
    static void startSmsStub() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The java launcher runs a single .java source file directly; the port argument matches
        // the endpoint in the base class's properties, and stderr is merged so errors also land in
        // the queue.
        sms = new ProcessBuilder(java, "stubs/SmsStub.java", "18025").redirectErrorStream(true).start();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(sms.getInputStream(), StandardCharsets.UTF_8))
                .lines().forEach(SMS_OUT::add));
        // As a daemon, the reader thread does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
        // Waits up to 60 seconds for the startup line; if none comes, poll returns null and the
        // setup throws before any test runs.
        assertTrue(SMS_OUT.poll(60, TimeUnit.SECONDS).contains("listening"));
    }

    @AfterAll
    static void stopSmsStub() {
        // Stops the process so the port is free for later runs.
        sms.destroy();
    }

    @BeforeEach
    void signIn() throws Exception {
        register("bob", "bob@example.com", "secret1");
        token = token("bob", "secret1");
    }

    @Test
    void passwordIsChangedOnlyWithTheOldOneAndAMatchingConfirmation() throws Exception {
        // The old password is checked, then the confirmation; only after a successful change does
        // the old password stop working for login.
        assertEquals("旧密码不正确", call(HttpMethod.PUT, "/security/password",
                Map.of("oldPwd", "wrong", "newPwd", "n1", "confirmPwd", "n1"), token).get("message").asText());
        assertEquals("新密码与确认密码不匹配", call(HttpMethod.PUT, "/security/password",
                Map.of("oldPwd", "secret1", "newPwd", "n1", "confirmPwd", "n2"), token).get("message").asText());
        assertEquals(1, call(HttpMethod.PUT, "/security/password",
                Map.of("oldPwd", "secret1", "newPwd", "n1", "confirmPwd", "n1"), token).get("data").asInt());
        assertEquals("密码不匹配", login("bob", "secret1").get("message").asText());
        assertEquals(R.SUCCESS, login("bob", "n1").get("code").asInt());
    }

    @Test
    void passwordIsResetWithAScripFromTheMailedCode() throws Exception {
        // Type 1 requests the code for a password reset.
        String code = sendEmailCode(1, "bob@example.com");
        assertEquals("验证码错误", call(HttpMethod.POST, "/security/verify",
                Map.of("principal", "bob@example.com", "code", "x"), null).get("message").asText());
        // The correct code sent with an address that has no account is refused.
        assertEquals("[carol@example.com]无效", call(HttpMethod.POST, "/security/verify",
                Map.of("principal", "carol@example.com", "code", code), null).get("message").asText());
        // The address matches regardless of case, and the answer is a scrip that the reset takes
        // as a path segment instead of a token.
        String scrip = call(HttpMethod.POST, "/security/verify",
                Map.of("principal", "BOB@example.com", "code", code), null).get("data").asText();
        Map<String, String> reset = Map.of("password", "r1", "confirmPwd", "r1");
        assertEquals(1, call(HttpMethod.POST, "/security/password/" + scrip, reset, null).get("data").asInt());
        assertEquals(R.SUCCESS, login("bob", "r1").get("code").asInt());
        // An unknown scrip is refused with the expired-credential message.
        assertEquals("临时访问凭证已失效", call(HttpMethod.POST, "/security/password/stale", reset, null).get("message").asText());
    }

    @Test
    void emailIsChangedWithTheCodeOfTheNewAddress() throws Exception {
        register("carol", "carol@example.com", "secret1");
        // Type 2 sends the code to the new address, and the change applies to the user of the
        // token.
        String code = sendEmailCode(2, "bob2@example.com");
        assertEquals("验证码错误", call(HttpMethod.PUT, "/security/email",
                Map.of("principal", "bob2@example.com", "code", "x"), token).get("message").asText());
        assertEquals(R.SUCCESS, call(HttpMethod.PUT, "/security/email",
                Map.of("principal", "bob2@example.com", "code", code), token).get("code").asInt());
        assertEquals("bob2@example.com", jdbc.queryForObject("SELECT email FROM user WHERE username = 'bob'", String.class));
        // An address that another account already uses is refused.
        assertEquals("邮箱[carol@example.com]不可用", call(HttpMethod.PUT, "/security/email",
                Map.of("principal", "carol@example.com", "code", code), token).get("message").asText());
    }

    @Test
    void mobileIsBoundWithTheCodeSentThroughTheSmsGateway() throws Exception {
        assertEquals(R.SUCCESS, get("/code/sms/0/13800138000", null).get("code").asInt());
        // SMS codes are stored under the type and the number joined by an underscore, while mail
        // codes are keyed by the address alone.
        String code = redis.opsForValue().get("0_13800138000");
        // The next line the SMS process prints must name the number, the SMS_BIND template and the
        // code.
        String printed = SMS_OUT.poll(10, TimeUnit.SECONDS);
        assertNotNull(printed);
        assertTrue(printed.contains("13800138000") && printed.contains("SMS_BIND") && printed.contains(code), printed);

        // The code was requested with type 0, so presenting it with type 1 in the path fails as a
        // wrong code.
        assertEquals("验证码错误", call(HttpMethod.PUT, "/security/mobile/1",
                Map.of("principal", "13800138000", "code", code), token).get("message").asText());
        assertEquals(R.SUCCESS, call(HttpMethod.PUT, "/security/mobile/0",
                Map.of("principal", "13800138000", "code", code), token).get("code").asInt());
        assertEquals("13800138000", jdbc.queryForObject("SELECT mobile FROM user WHERE username = 'bob'", String.class));

        register("carol", "carol@example.com", "secret1");
        // A second user presenting the same number and code is refused because the number is
        // already bound; the exist endpoint also finds bound mobile numbers.
        JsonNode taken = call(HttpMethod.PUT, "/security/mobile/0",
                Map.of("principal", "13800138000", "code", code), token("carol", "secret1"));
        assertEquals("手机号已被绑定", taken.get("message").asText());
        assertEquals(1, get("/security/exist/13800138000", null).get("data").asInt());
    }
}
