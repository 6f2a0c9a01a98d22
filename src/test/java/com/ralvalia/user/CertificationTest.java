/*
 * Tests user profiles and real-name certification. A user registered before each test saves a
 * profile, submits a certification and has it reviewed through the admin endpoints, which are
 * called without a token. A certification is keyed by the user's id and starts pending with status
 * 0. It becomes 1 on approval and -1 on rejection. Approval grants role 2 and sets the user's
 * verified flag, which the next token and the status endpoint reflect.
 */
package com.ralvalia.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalia.ApiTest;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class CertificationTest extends ApiTest {

    /**
     * Id of the registered user; it is also the certification's id, which review puts in its path.
     */
    private long id;
    private String token;

    @BeforeEach
    void signIn() throws Exception {
        id = register("bob", "bob@example.com", "secret1");
        token = token("bob", "secret1");
    }

    private JsonNode certify(String name, String token) throws Exception {
        return call(HttpMethod.POST, "/certification", Map.of("realName", name), token);
    }

    /**
     * Status 1 approves and -1 rejects; the reason is sent even when it is empty.
     */
    private JsonNode review(long id, int status, String reason) throws Exception {
        return call(HttpMethod.PUT, "/certification/" + id + "/" + status, Map.of("reason", reason), null);
    }

    @Test
    void profileIsSavedAndCarriedByTheNextToken() throws Exception {
        // A blank company counts as empty, and a missing job is refused with its own message.
        assertEquals("所在单位(学校)不能为空", call(HttpMethod.POST, "/profile", Map.of("company", " ", "job", "dev"), token).get("message").asText());
        assertEquals("职位(专业年级)不能为空", call(HttpMethod.POST, "/profile", Map.of("company", "Uni"), token).get("message").asText());
        assertEquals(1, call(HttpMethod.POST, "/profile", Map.of("company", "Uni", "job", "dev"), token).get("data").asInt());
        assertEquals(1, call(HttpMethod.PUT, "/profile", Map.of("company", "Lab", "job", "dev"), token).get("data").asInt());
        assertEquals("Lab", get("/profile/me", token).get("data").get("company").asText());
        assertEquals("Lab", get("/profile/" + id, null).get("data").get("company").asText());
        // The profile reaches the claims only in a token issued after the change.
        assertEquals("Lab", claims(token("bob", "secret1")).get("profile").get("company").asText());
    }

    @Test
    void certificationIsStoredPendingForTheSignedInUser() throws Exception {
        assertEquals(1, certify("Bob B", token).get("data").asInt());
        JsonNode mine = get("/certification/my", token).get("data");
        // The certification's id equals the user's id and comes back as a string.
        assertEquals(String.valueOf(id), mine.get("id").asText());
        assertEquals(0, mine.get("status").asInt());
        assertTrue(mine.get("createTime").asLong() > 0);
        assertEquals("Bob B", get("/certification/" + id, null).get("data").get("realName").asText());
        // While the certification is pending, the status endpoint answers false.
        assertFalse(get("/certification/status", token).get("data").asBoolean());
    }

    @Test
    void approvalGrantsTheCertifiedRoleAndMarksTheUserVerified() throws Exception {
        certify("Bob B", token);
        JsonNode page = get("/certification/1/10?status=0", null).get("data");
        assertEquals(1, page.get("total").asInt());
        assertEquals("bob", page.get("list").get(0).get("username").asText());
        // The status filter accepts only known status values, so 5 is refused.
        assertEquals("无效的枚举值[5]", get("/certification/1/10?status=5", null).get("message").asText());

        assertEquals(1, review(id, 1, "").get("data").asInt());
        assertTrue(get("/certification/status", token).get("data").asBoolean());
        assertEquals(1, jdbc.queryForObject("SELECT verified FROM user WHERE id = ?", Integer.class, id));
        // The new token lists role 2 after the default role.
        assertEquals(2, claims(token("bob", "secret1")).get("roles").get(1).asInt());
        // A certification can be reviewed only while it is pending, so a second review is refused.
        assertEquals("非待审核状态", review(id, -1, "late").get("message").asText());
    }

    @Test
    void rejectionKeepsTheReasonAndRecommitClearsIt() throws Exception {
        certify("Bob B", token);
        review(id, -1, "blurry");
        JsonNode rejected = get("/certification/my", token).get("data");
        assertEquals(-1, rejected.get("status").asInt());
        assertEquals("blurry", rejected.get("reason").asText());
        // Resubmitting resets the status to pending and clears the reason.
        assertEquals(1, call(HttpMethod.PUT, "/certification", Map.of("realName", "Bob C"), token).get("data").asInt());
        JsonNode recommitted = get("/certification/my", token).get("data");
        assertEquals(0, recommitted.get("status").asInt());
        assertTrue(recommitted.get("reason").isNull());
        // Only the default role remains, because rejection grants nothing.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM user_role WHERE uid = ?", Integer.class, id));
    }

    @Test
    void batchReviewCountsOnlyPendingOnes() throws Exception {
        certify("Bob B", token);
        long carol = register("carol", "carol@example.com", "secret1");
        certify("Carol C", token("carol", "secret1"));
        register("dave", "dave@example.com", "secret1");
        certify("Dave D", token("dave", "secret1"));
        review(carol, -1, "no");
        // The approved field is required.
        assertEquals("审核结果不能为空", call(HttpMethod.PUT, "/certification/batch/approve", Map.of(), null).get("message").asText());
        // Of three certifications, one was rejected, so approval counts the two pending ones and
        // leaves the rejected one at -1; a second run finds none pending and answers 0.
        assertEquals(2, call(HttpMethod.PUT, "/certification/batch/approve", Map.of("approved", true), null).get("data").asInt());
        assertEquals(-1, jdbc.queryForObject("SELECT status FROM certification WHERE id = ?", Integer.class, carol));
        assertEquals(0, call(HttpMethod.PUT, "/certification/batch/approve", Map.of("approved", false), null).get("data").asInt());
    }

    @Test
    void sponsorCertificationIsStored() throws Exception {
        Map<String, String> sponsor = Map.of("name", "Org", "contact", "Bob", "mobile", "13900000000");
        assertEquals(1, call(HttpMethod.POST, "/certification/sponsor", sponsor, token).get("data").asInt());
        // The sponsor row is read straight from its table.
        assertEquals("Org", jdbc.queryForObject("SELECT name FROM sponsor_certification", String.class));
    }
}
