/*
 * Tests the user administration endpoints, which are called without a token except where the
 * signed-in user matters. A user is registered before each test. addAdmin creates an admin account
 * of type 0 through POST /user, and certify submits a certification with a user's token. The tests
 * cover lookups, the paged list with real names, the list of verified users, enabling and password
 * reset, the admin password check, renaming, the xlsx export and the internal user lookups.
 */
package com.ralvalia.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalia.ApiTest;
import com.ralvalia.common.response.R;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletResponse;

class UserAdminTest extends ApiTest {

    private long bob;

    @BeforeEach
    void users() throws Exception {
        bob = register("bob", "bob@example.com", "secret1");
    }

    private long addAdmin() throws Exception {
        Map<String, Object> admin = Map.of("username", "Root", "password", "rootpw", "type", 0, "email", "root@example.com");
        // The created user's id is the data of the answer.
        return call(HttpMethod.POST, "/user", admin, null).get("data").asLong();
    }

    /**
     * Every user in this class is registered with the same password, so the token is taken with
     * it.
     */
    private void certify(String username, String realName) throws Exception {
        call(HttpMethod.POST, "/certification", Map.of("realName", realName), token(username, "secret1"));
    }

    @Test
    void addedUserIsFoundByIdAndName() throws Exception {
        long id = addAdmin();
        // The username is stored in lower case and found by name regardless of case.
        assertEquals("root", get("/user/" + id, null).get("data").get("username").asText());
        assertEquals(0, get("/user/name/ROOT", null).get("data").get("type").asInt());
        assertEquals(R.SUCCESS, login("root", "rootpw").get("code").asInt());
    }

    @Test
    void pageCarriesTheRealNameOrAnEmptyOne() throws Exception {
        register("carol", "carol@example.com", "secret1");
        certify("bob", "Bob B");
        // Both registered users are listed; the certified one carries its real name and the other
        // an empty string.
        JsonNode page = get("/user/1/10/1", null).get("data");
        assertEquals(2, page.get("total").asInt());
        for (JsonNode row : page.get("list")) {
            String name = row.get("user").get("username").asText();
            assertEquals(name.equals("bob") ? "Bob B" : "", row.get("realName").asText());
        }
        // The keyword matches part of a username.
        JsonNode filtered = get("/user/1/10/1?keyword=caro", null).get("data");
        assertEquals(1, filtered.get("total").asInt());
        assertEquals("carol", filtered.get("list").get(0).get("user").get("username").asText());
    }

    @Test
    void competitionCreatorsAreTheVerifiedUsers() throws Exception {
        register("carol", "carol@example.com", "secret1");
        certify("bob", "Bob B");
        // Approving the certification makes the user verified; only verified users are listed, and
        // the search matches part of the email.
        call(HttpMethod.PUT, "/certification/" + bob + "/1", Map.of(), null);
        JsonNode page = get("/user/competitionCreator/1/10?search=bob@", null).get("data");
        assertEquals(1, page.get("total").asInt());
        assertEquals("bob", page.get("list").get(0).get("username").asText());
        assertEquals(0, get("/user/competitionCreator/1/10?search=carol", null).get("data").get("total").asInt());
    }

    @Test
    void disabledUserCannotLoginAndResetPasswordLogsIn() throws Exception {
        // Disabling answers 1 and blocks login until the user is enabled again.
        assertEquals(1, call(HttpMethod.PUT, "/user/" + bob + "/enabled/0", null, null).get("data").asInt());
        assertEquals("用户[bob] 已被禁用", login("bob", "secret1").get("message").asText());
        call(HttpMethod.PUT, "/user/" + bob + "/enabled/1", null, null);
        // Resetting answers the new password, 8 characters long, and that password then logs in.
        String password = call(HttpMethod.PUT, "/user/" + bob + "/resetPassword", null, null).get("data").asText();
        assertEquals(8, password.length());
        assertEquals(R.SUCCESS, login("bob", password).get("code").asInt());
        // An unknown id is refused with an update failure instead of a new password.
        assertEquals("更新密码失败", call(HttpMethod.PUT, "/user/1234567890123456789/resetPassword", null, null).get("message").asText());
        // After the admin changes the email, login works with the new address.
        assertEquals(1, call(HttpMethod.PUT, "/user/" + bob + "/email", Map.of("email", "b@example.com"), null).get("data").asInt());
        assertEquals(R.SUCCESS, login("b@example.com", password).get("code").asInt());
    }

    @Test
    void checkAdminAcceptsOnlyAnAdminWithItsPassword() throws Exception {
        addAdmin();
        String admin = token("root", "rootpw");
        // Only an admin token with that admin's password passes; a wrong password and a non-admin
        // user each get their own message.
        assertTrue(call(HttpMethod.POST, "/user/checkAdmin", Map.of("password", "rootpw"), admin).get("data").asBoolean());
        assertEquals("管理员密码不正确", call(HttpMethod.POST, "/user/checkAdmin", Map.of("password", "x"), admin).get("message").asText());
        assertEquals("当前用户不是管理员, 无权限操作", call(HttpMethod.POST, "/user/checkAdmin",
                Map.of("password", "secret1"), token("bob", "secret1")).get("message").asText());
    }

    @Test
    void usernameIsChangedWhenFreeAndOldAccountsAreUpdated() throws Exception {
        addAdmin();
        String token = token("bob", "secret1");
        // Renaming to the admin's name is refused, and a free name is accepted.
        assertEquals("用户名已存在", call(HttpMethod.PUT, "/user/username", Map.of("username", "root"), token).get("message").asText());
        assertEquals(1, call(HttpMethod.PUT, "/user/username", Map.of("username", "Bobby"), token).get("data").asInt());
        register("carol", "carol@example.com", "secret1");
        Map<String, String> othersEmail = Map.of("username", "robert", "email", "carol@example.com",
                "password", "new1", "confirmPwd", "new1", "code", sendEmailCode(0, "carol@example.com"));
        // The original-account update requires the email to belong to the user in the path, and
        // after that a free username; the code sent to the user's own address is reused for the
        // last two requests.
        assertEquals("邮箱与用户不匹配", call(HttpMethod.PUT, "/user/original/" + bob, othersEmail, null).get("message").asText());
        String code = sendEmailCode(0, "bob@example.com");
        Map<String, String> takenName = Map.of("username", "carol", "email", "bob@example.com",
                "password", "new1", "confirmPwd", "new1", "code", code);
        assertEquals("用户名已存在", call(HttpMethod.PUT, "/user/original/" + bob, takenName, null).get("message").asText());
        Map<String, String> original = Map.of("username", "robert", "email", "bob@example.com",
                "password", "new1", "confirmPwd", "new1", "code", code);
        // On success both the username and the password change, so login uses the new pair.
        assertEquals(1, call(HttpMethod.PUT, "/user/original/" + bob, original, null).get("data").asInt());
        assertEquals(R.SUCCESS, login("robert", "new1").get("code").asInt());
    }

    @Test
    void exportAnswersAnXlsxOfTheUsers() throws Exception {
        certify("bob", "Bob B");
        // perform is used here because the answer is a file rather than a JSON envelope.
        MockHttpServletResponse res = perform(HttpMethod.POST, "/user/export/1", null, null).getResponse();
        assertTrue(res.getHeader("Content-Disposition").contains("attachment"));
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(res.getContentAsByteArray()))) {
            Sheet sheet = book.getSheetAt(0);
            // Row 0 holds the headers; the registered user is row 1, with its real name in column
            // 4 and the pending status label in column 5.
            assertEquals("用户名", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("bob", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("Bob B", sheet.getRow(1).getCell(4).getStringCellValue());
            assertEquals("待审核", sheet.getRow(1).getCell(5).getStringCellValue());
        }
    }

    @Test
    void internalLookupAnswersUsersWithTheirParts() throws Exception {
        certify("bob", "Bob B");
        // The internal lookup returns the user together with its certification and role ids.
        JsonNode bo = get("/user/rpc/bo/" + bob, null).get("data");
        assertEquals("bob", bo.get("user").get("username").asText());
        assertEquals("Bob B", bo.get("certification").get("realName").asText());
        assertEquals(1, bo.get("roles").get(0).asInt());
        // Unknown id 5 gives null data, and the multi lookup leaves unknown ids out, answering one
        // entry for the two ids sent.
        assertTrue(get("/user/rpc/bo/5", null).get("data").isNull());
        JsonNode multi = call(HttpMethod.POST, "/user/rpc/bo/multi", List.of(bob, 5), null).get("data");
        assertEquals(1, multi.size());
        assertEquals(1, multi.get(0).get("roles").get(0).asInt());
    }
}
