package com.torvevio.nebula.websocket.boot;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The one context of the websocket program's tests: its HTTP API on a random port, its websocket
 * port on a free port, and a real websocket client (java.net.http) for the users.
 */
@SpringBootTest(classes = WebsocketBootstrap.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class WebsocketTestBase {

    /**
     * A static field is set when the class loads, before the context is built, so the property
     * supplier and connect see the same port.
     */
    protected static final int WEBSOCKET_PORT = freePort();

    @DynamicPropertySource
    static void websocketPort(DynamicPropertyRegistry registry) {
        registry.add("websocket.port", () -> WEBSOCKET_PORT);
    }

    @Autowired
    protected WebTestClient webTestClient;

    /** A connected websocket user and the texts it has received. */
    protected static class User {
        /**
         * The listener thread adds messages and the test thread takes them, so a thread-safe queue
         * links the two.
         */
        public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        public WebSocket webSocket;

        public String next() throws InterruptedException {
            // Waits up to 5 seconds and then gives null, so a message that never arrives fails an
            // assertEquals instead of hanging the test.
            return received.poll(5, TimeUnit.SECONDS);
        }
    }

    /** Opens ws://127.0.0.1:{websocket.port}/?{query}; retries while the Netty server is still binding. */
    protected User connect(String query) throws Exception {
        User user = new User();
        WebSocket.Listener listener = new WebSocket.Listener() {
            // One buffer per connection, because a text message can arrive in several fragments.
            private final StringBuilder text = new StringBuilder();

            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                text.append(data);
                // Only the last fragment ends a message; the buffer is then queued as one string
                // and cleared for the next message.
                if (last) {
                    user.received.add(text.toString());
                    text.setLength(0);
                }
                // The client delivers no further messages until more are requested, so without
                // this the user would get only the first one.
                webSocket.request(1);
                // Returning null lets the client reuse the data at once, which is fine because it
                // has already been copied into the buffer.
                return null;
            }
        };
        URI uri = URI.create("ws://127.0.0.1:" + WEBSOCKET_PORT + "/?" + query);
        // Retries only while the cause is ConnectException, up to 52 attempts with 100 ms sleeps
        // between them. Any other failure, such as a handshake refusal, is rethrown at once; a
        // 5-second timeout on one attempt is not caught.
        for (int i = 0; ; i++) {
            try {
                user.webSocket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(uri, listener).get(5, TimeUnit.SECONDS);
                return user;
            } catch (ExecutionException e) {
                if (!(e.getCause() instanceof ConnectException) || i > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() {
        // Port 0 lets the operating system choose a free port. The socket is closed again before
        // the websocket server binds that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
