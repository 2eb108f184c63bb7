/*
 * Starts the websocket program as a child JVM on two free ports and waits until its HTTP API
 * answers. It connects a WebSocket client as user alice and points the shared client properties at
 * that program twice over. It then sends one account notice and one model notice through the
 * controller and expects each of them twice. The servers setting belongs to a bean that the whole
 * Spring context shares, so both tests save the original array and put it back in finally. The
 * second test empties the setting and expects the controller to refuse the send.
 */
package com.torvevio.nebula.venus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.gateway.websocket.client.simple.controller.WebsocketMsgSendingController;
import com.torvevio.nebula.websocket.client.local.config.WebsocketClientProperties;
import com.torvevio.nebula.websocket.client.sdk.service.ChannelMsgService;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job: the servlet program's websocket client sends a notice, through the send controller, to
 * every server in its servers setting, and a user connected to the websocket program receives it.
 * The websocket program runs from its own start (WebsocketBootstrap) in a JVM of its own, built by
 * the reactor (nebula-websocket/target).
 */
class WebsocketNoticeTest extends VenusTestBase {

  @Autowired
  private WebsocketMsgSendingController websocketMsgSendingController;

  @Autowired
  private ChannelMsgService channelMsgService;

  /**
   * A context-wide bean: any change to its servers reaches every later test unless it is restored.
   */
  @Autowired
  private WebsocketClientProperties websocketClientProperties;

  @Test
  void noticeReachesTheUserConnectedToEveryServer() throws Exception {
    // Two distinct ports: one for the program's HTTP API (--server.port), one for its websocket
    // listener (--websocket.port).
    int httpPort = freePort();
    int websocketPort = freePort();
    Process websocketProgram = startWebsocketProgram(httpPort, websocketPort);
    // Saved before it is changed, so that finally can restore the original array.
    String[] servers = websocketClientProperties.getServers();
    try {
      BlockingQueue<String> received = new LinkedBlockingQueue<>();
      // The query names tenant, application, model and account, the same values the sends below
      // target; connect returns only once the handshake is done.
      connect(websocketPort, "tenantCode=venus&applicationName=crm&modelCode=order&account=alice", received, websocketProgram);
      // the same node named twice: a message goes to every entry of the setting
      String server = "http://127.0.0.1:" + httpPort;
      websocketClientProperties.setServers(new String[] {server, server});

      // The account notice reaches alice, and the model notice reaches every user of
      // venus/crm/order, alice included; with two server entries each comes twice, four messages
      // in all.
      websocketMsgSendingController.sendByTenantCodeAndApplicationNameAndModelCodeAndAccount("venus", "crm", "order", "alice", "你好 alice");
      websocketMsgSendingController.sendByTenantCodeAndApplicationNameAndModelCode("venus", "crm", "order", "to order");

      // each send is a task of its own, so the four may come in any order
      List<String> messages = new ArrayList<>();
      // Each poll waits up to 10 s; a timeout adds null, which nullsLast puts at the end so the
      // list assertion shows what did arrive.
      for (int i = 0; i < 4; i++) {
        messages.add(received.poll(10, TimeUnit.SECONDS));
      }
      // Natural String order puts "to order" before "你好 alice", because 't' has a lower code point
      // than the CJK characters.
      Collections.sort(messages, Comparator.nullsLast(Comparator.naturalOrder()));
      assertEquals(Arrays.asList("to order", "to order", "你好 alice", "你好 alice"), messages);
      assertEquals(655350, channelMsgService.findMaxBytesLen());
    } finally {
      // Restores the setting first, then stops the child and waits at most 10 s for it to exit.
      websocketClientProperties.setServers(servers);
      websocketProgram.destroy();
      websocketProgram.waitFor(10, TimeUnit.SECONDS);
    }
  }

  @Test
  void noticeWithoutServersIsRefused() {
    String[] servers = websocketClientProperties.getServers();
    try {
      // With no server to send to, the controller throws IllegalArgumentException.
      websocketClientProperties.setServers(new String[0]);
      assertThrows(IllegalArgumentException.class,
          () -> websocketMsgSendingController.sendByTenantCodeAndApplicationNameAndModelCode("venus", "crm", "order", "lost"));
    } finally {
      websocketClientProperties.setServers(servers);
    }
  }

  /** java -cp nebula-websocket's classes and libraries WebsocketBootstrap; waits for its HTTP API. */
  private Process startWebsocketProgram(int httpPort, int websocketPort) throws Exception {
    // Resolved against the working directory, which must be the nebula-venus module so that ".."
    // reaches its sibling module.
    Path target = Paths.get("..", "nebula-websocket", "target").toAbsolutePath().normalize();
    // Compiled classes plus the entries listed in runtime-classpath.txt; trim drops a trailing
    // newline that would otherwise spoil the last entry.
    String classpath = target.resolve("classes") + File.pathSeparator + Files.readString(target.resolve("runtime-classpath.txt")).trim();
    // Uses the same java binary as the test JVM; stdout and stderr are merged into one log file
    // under target.
    Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath,
        "com.torvevio.nebula.websocket.boot.WebsocketBootstrap", "--server.port=" + httpPort, "--websocket.port=" + websocketPort)
        .redirectErrorStream(true).redirectOutput(target.resolve("websocket-program-test.log").toFile()).start();
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort + "/v1/websocket/notice/findMaxBytesLen")).build();
    // Up to 600 tries 100 ms apart (about 60 s); each try first checks that the child still runs,
    // so a crash fails at once and names the log. A 200 from findMaxBytesLen counts as ready,
    // while a connection error or any other status means try again.
    for (int i = 0; i < 600; i++) {
      assertTrue(process.isAlive(), "the websocket program stopped, see " + target.resolve("websocket-program-test.log"));
      try {
        if (HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200) {
          return process;
        }
      } catch (IOException e) {
        // not listening yet
      }
      Thread.sleep(100);
    }
    // On timeout the child is stopped so it does not outlive the test.
    process.destroy();
    throw new IllegalStateException("the websocket program did not start");
  }

  private void connect(int websocketPort, String query, BlockingQueue<String> received, Process websocketProgram) throws Exception {
    // Text may arrive in several parts: parts are appended until last is true, then the whole
    // message goes to the queue and the buffer is emptied. request(1) asks for the next message,
    // without which no more would be delivered, and returning null allows the data to be reused at
    // once.
    WebSocket.Listener listener = new WebSocket.Listener() {
      private final StringBuilder text = new StringBuilder();

      @Override
      public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        text.append(data);
        if (last) {
          received.add(text.toString());
          text.setLength(0);
        }
        webSocket.request(1);
        return null;
      }
    };
    HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + websocketPort + "/?" + query), listener).get(10, TimeUnit.SECONDS);
  }

  /**
   * Port 0 lets the OS choose; the socket is closed on return so that the child can bind that
   * port.
   */
  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
