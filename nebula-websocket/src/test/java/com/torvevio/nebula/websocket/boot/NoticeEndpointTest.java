/*
 * Tests the HTTP notice endpoints against real websocket users. Users connect under tenant
 * "notice" and application "crm", with a model code and an account. Each notice is posted to
 * /v1/websocket/notice/sendByTenantCode followed by a suffix that narrows the receivers: ending in
 * Account reaches one user, ending in ModelCode reaches every user of that model, and no suffix
 * reaches the whole tenant. The message travels as Base64. Replies are checked through
 * WebTestClient JSON paths, and deliveries through each User's queue.
 */
package com.torvevio.nebula.websocket.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient.BodyContentSpec;

/**
 * Job: the HTTP notice endpoints deliver a message to the connected users they name, and
 * findMaxBytesLen answers the limit.
 */
class NoticeEndpointTest extends WebsocketTestBase {

    /**
     * The query ends with "modelCode=", so callers add the model code and then "&account=...".
     */
    private static final String USER = "tenantCode=notice&applicationName=crm&modelCode=";

    @Test
    void noticesReachTheConnectedUsersTheyName() throws Exception {
        User alice = connect(USER + "order&account=alice");
        User bob = connect(USER + "order&account=bob");
        User carol = connect(USER + "stock&account=carol");

        // The three scopes from narrowest to widest: alice alone, then the order users alice and
        // bob, then all three users.
        notice("AndApplicationNameAndModelCodeAndAccount", "to alice", "order", "alice").jsonPath("$.success").isEqualTo(true);
        notice("AndApplicationNameAndModelCode", "to order", "order", null).jsonPath("$.success").isEqualTo(true);
        notice("", "to all", null, null).jsonPath("$.success").isEqualTo(true);

        // messages keep their order on a connection, so a leaked one would come first here
        assertEquals("to alice", alice.next());
        assertEquals("to order", alice.next());
        assertEquals("to all", alice.next());
        assertEquals("to order", bob.next());
        assertEquals("to all", bob.next());
        assertEquals("to all", carol.next());
    }

    @Test
    void noticeToUserNotConnectedIsAcceptedAndDeliveredToNobody() throws Exception {
        User alice = connect(USER + "order&account=alice");
        // A notice to an account with no connection is not an error: it answers success with E0.
        notice("AndApplicationNameAndModelCodeAndAccount", "to dave", "order", "dave")
                .jsonPath("$.success").isEqualTo(true).jsonPath("$.responseCode").isEqualTo("E0");
        notice("AndApplicationNameAndModelCodeAndAccount", "to alice", "order", "alice").jsonPath("$.success").isEqualTo(true);
        assertEquals("to alice", alice.next());
    }

    @Test
    void findMaxBytesLenAnswersTheLimit() {
        // The limit, 655350, can be read through the notice GET endpoint and through the
        // properties POST endpoint, and both must give the same value.
        webTestClient.get().uri("/v1/websocket/notice/findMaxBytesLen").exchange().expectBody()
                .jsonPath("$.success").isEqualTo(true).jsonPath("$.data").isEqualTo(655350);
        webTestClient.post().uri("/v1/websocket/properties/findMaxBytesLen").exchange().expectBody()
                .jsonPath("$.data").isEqualTo(655350);
    }

    @Test
    void rejectedNoticesAnswerE501() {
        // the limit counts decoded bytes: exactly the limit passes, one more is refused
        send("AndApplicationNameAndModelCodeAndAccount", new byte[655350], "order", "nobody").jsonPath("$.success").isEqualTo(true);
        // Here the limit is exceeded by one byte; the message names the configured limit.
        send("AndApplicationNameAndModelCodeAndAccount", new byte[655351], "order", "nobody")
                .jsonPath("$.success").isEqualTo(false).jsonPath("$.responseCode").isEqualTo("E501")
                .jsonPath("$.errorMsg").isEqualTo("msg over max len(655350)!");
        // a blank code would widen the receivers, so it is refused
        notice("AndApplicationNameAndModelCode", "to order", "", null)
                .jsonPath("$.responseCode").isEqualTo("E501").jsonPath("$.errorMsg").isEqualTo(" modelCode not be blank ");
        // A body that is not valid Base64 sent to the tenant-wide endpoint is refused with E501;
        // the message text is not checked.
        Map<String, Object> notBase64 = new HashMap<>();
        notBase64.put("tenantCode", "notice");
        notBase64.put("msgBase64", "not base64!");
        webTestClient.post().uri("/v1/websocket/notice/sendByTenantCode").bodyValue(notBase64).exchange().expectBody()
                .jsonPath("$.success").isEqualTo(false).jsonPath("$.responseCode").isEqualTo("E501");
    }

    private BodyContentSpec notice(String endpoint, String text, String modelCode, String account) {
        // The text is sent as UTF-8 bytes, which send then encodes as Base64.
        return send(endpoint, text.getBytes(StandardCharsets.UTF_8), modelCode, account);
    }

    private BodyContentSpec send(String endpoint, byte[] msg, String modelCode, String account) {
        Map<String, Object> body = new HashMap<>();
        body.put("tenantCode", "notice");
        body.put("applicationName", "crm");
        body.put("modelCode", modelCode);
        body.put("account", account);
        body.put("msgBase64", Base64.getEncoder().encodeToString(msg));
        // The endpoint suffix is added to the base path, so "" selects the tenant-wide endpoint.
        return webTestClient.post().uri("/v1/websocket/notice/sendByTenantCode" + endpoint).bodyValue(body).exchange().expectBody();
    }
}
