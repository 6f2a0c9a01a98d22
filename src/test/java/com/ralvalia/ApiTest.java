/*
 * Base class for the service's end-to-end tests. Each test boots the whole application against a
 * MariaDB test schema, a GreenMail SMTP server and an SMS endpoint on a local port, and drives it
 * through MockMvc. Before every test the tables and the Redis database are wiped, so helpers such
 * as register and token can be called afresh in each test. Requests go through perform, call
 * parses the JSON envelope, and the account helpers build on call to send a mail code, register,
 * log in and read a token's claims.
 */
package com.ralvalia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The started service on the test database, with GreenMail as the SMTP server.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/security_test?createDatabaseIfNotExist=true",
        "spring.mail.port=3025",
        "aliyun.endpoint=127.0.0.1:18025"})
@AutoConfigureMockMvc
public abstract class ApiTest {

    // One GreenMail server on the test SMTP port serves the whole class rather than one per test
    // method, so received mail piles up across tests and readers take the newest message.
    @RegisterExtension
    protected static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP).withPerMethodLifecycle(false);

    protected static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected StringRedisTemplate redis;

    @BeforeEach
    void clean() {
        // Rows are deleted table by table before each test; the role table is handled apart so
        // that its seeded rows survive.
        for (String table : List.of("user", "profile", "certification", "sponsor_certification", "permission", "user_role", "role_permission")) {
            jdbc.update("DELETE FROM " + table);
        }
        // Roles 1 and 2 are kept because registration grants role 1 and approved certification
        // grants role 2, and the tests assert both by id.
        jdbc.update("DELETE FROM role WHERE id > 2");
        // Flushing Redis drops the cached codes and the role and permission entries, so no test
        // sees the cache of another.
        redis.getRequiredConnectionFactory().getConnection().flushDb();
    }

    protected MvcResult perform(HttpMethod method, String url, Object body, String token) throws Exception {
        // The JSON content type is set even when no body follows.
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.request(method, url).contentType(MediaType.APPLICATION_JSON);
        if (body != null) {
            request.content(JSON.writeValueAsString(body));
        }
        // A null token sends no Authorization header, which lets tests call endpoints anonymously.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        return mvc.perform(request).andReturn();
    }

    /**
     * The answer's envelope.
     */
    protected JsonNode call(HttpMethod method, String url, Object body, String token) throws Exception {
        // The body is decoded as UTF-8 because the messages the tests compare contain non-ASCII
        // text.
        return JSON.readTree(perform(method, url, body, token).getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected JsonNode get(String url, String token) throws Exception {
        return call(HttpMethod.GET, url, null, token);
    }

    protected String sendEmailCode(int type, String email) throws Exception {
        get("/code/email/" + type + "/" + email, null);
        // The code is read back from Redis under the lower-cased address, which is where the
        // service stores it, so tests get the code without parsing mail.
        return redis.opsForValue().get(email.toLowerCase());
    }

    protected long register(String username, String email, String password) throws Exception {
        // Password and confirmation are equal and the code is fetched with type 0, so the
        // registration passes its checks.
        Map<String, String> body = Map.of("username", username, "email", email, "password", password,
                "confirmPwd", password, "code", sendEmailCode(0, email));
        call(HttpMethod.POST, "/registry", body, null);
        // The id is looked up in the table by the name as given, not taken from the response.
        return userId(username);
    }

    protected long userId(String username) {
        return jdbc.queryForObject("SELECT id FROM user WHERE username = ?", Long.class, username);
    }

    protected JsonNode login(String username, String password) throws Exception {
        return call(HttpMethod.POST, "/login", Map.of("username", username, "password", password), null);
    }

    protected String token(String username, String password) throws Exception {
        // On a successful login the envelope's data field holds the token itself.
        return login(username, password).get("data").asText();
    }

    /**
     * The token's "user" claim.
     */
    protected JsonNode claims(String token) throws Exception {
        // A JWT is three base64url parts joined by dots; the middle one is the JSON payload, whose
        // user object is returned. A value with no dot fails at the index.
        return JSON.readTree(Base64.getUrlDecoder().decode(token.split("\\.")[1])).get("user");
    }
}
