/*
 * Tests the websocket connection lifecycle. A user connects with its identity in the query string,
 * ChannelUserMappingService then holds one active channel under that identity, and after a normal
 * close the mapping goes away. A connection with no account is refused at the handshake, and
 * nothing is registered for it.
 */
package com.torvevio.nebula.websocket.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.websocket.server.service.ChannelUserMappingService;
import com.torvevio.nebula.websocket.server.vo.ChannelUserMappingVo;

import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job: a user connects over websocket to websocket.port and is registered under its identity in
 * this node's connection list.
 */
class WebsocketConnectionTest extends WebsocketTestBase {

    @Autowired
    private ChannelUserMappingService channelUserMappingService;

    @Test
    void connectedUserIsRegisteredUnderItsIdentityUntilItLeaves() throws Exception {
        User user = connect("tenantCode=conn&applicationName=crm&modelCode=order&account=alice");

        // The lookup uses all four parts of the identity, so exactly one mapping means one channel
        // for this user.
        Set<ChannelUserMappingVo> mappings = channelUserMappingService.findByTenantCodeAndApplicationNameAndModelCodeAndAccount("conn", "crm", "order", "alice");
        assertEquals(1, mappings.size());
        assertTrue(mappings.iterator().next().getChannel().isActive());

        user.webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "bye").join();
        // The server removes the mapping asynchronously after the close, so this polls up to 50
        // times 100 ms, about 5 seconds, before the final check.
        for (int i = 0; i < 50 && !channelUserMappingService.findByTenantCode("conn").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(channelUserMappingService.findByTenantCode("conn").isEmpty());
    }

    @Test
    void connectionNotNamingItsUserIsRefused() {
        // connect rethrows at once because the cause is a handshake refusal, not a
        // ConnectException, so there is no retry.
        ExecutionException e = assertThrows(ExecutionException.class, () -> connect("tenantCode=refused&applicationName=crm&modelCode=order"));
        WebSocketHandshakeException handshakeException = assertInstanceOf(WebSocketHandshakeException.class, e.getCause());
        assertEquals(400, handshakeException.getResponse().statusCode());
        assertTrue(channelUserMappingService.findByTenantCode("refused").isEmpty());
        // A lookup with a null account answers null, while the tenant lookup above answers an
        // empty set.
        assertNull(channelUserMappingService.findByTenantCodeAndApplicationNameAndModelCodeAndAccount("refused", "crm", "order", null));
    }
}
