package com.torvevio.nebula.clients;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.client.RestTemplate;

/**
 * What the client tests share, started once per run: the servlet program (ApplicationBootstrap from
 * the servlet program's jar and the libraries of this module's runtime classpath, without this
 * library, whose remote services would replace the program's own) in a JVM of its own on a free
 * port, with the context path /crm-mdm the clients call; and the client context (ClientsContext)
 * pointed at it through the simple discovery settings, its program registering a photo-wall type of
 * its own (TestPhotoWallType).
 */
public abstract class ClientsTestBase {

  private static final Path TARGET = Paths.get("target").toAbsolutePath();

  private static Process servletProgram;

  /** The servlet program's address with its context path, for the tests' own calls. */
  protected static String servletProgramPath;

  protected static ConfigurableApplicationContext clients;

  private static final RestTemplate REST = new RestTemplate();

  @BeforeAll
  static synchronized void startOnce() throws Exception {
    if (clients != null) {
      return;
    }
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    servletProgram = startServletProgram(port);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      if (clients != null) {
        clients.close();
      }
      servletProgram.destroy();
    }));
    clients = ClientsContext.start("http://127.0.0.1:" + port, TestPhotoWallType.class);
  }

  /** java -cp (runtime classpath) ApplicationBootstrap; waits until it answers HTTP. */
  private static Process startServletProgram(int port) throws Exception {
    String classpath = Files.readString(TARGET.resolve("runtime-classpath.txt")).trim();
    Path log = TARGET.resolve("servlet-program-test.log");
    List<String> command = new ArrayList<>();
    command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    // the --add-opens of the build's test JVMs (the program's cglib copies need them)
    ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("--add-opens")).forEach(command::add);
    command.addAll(Arrays.asList("-cp", classpath, "com.torvevio.nebula.venus.boot.ApplicationBootstrap",
        "--server.port=" + port, "--server.servlet.context-path=/crm-mdm"));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    servletProgramPath = "http://127.0.0.1:" + port + "/crm-mdm";
    HttpRequest request = HttpRequest.newBuilder(URI.create(servletProgramPath + "/v1/rbac/roles/findByRoleCode?roleCode=ADMIN")).build();
    for (int i = 0; i < 3000; i++) {
      assertTrue(process.isAlive(), "the servlet program stopped, see " + log);
      try {
        if (HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200) {
          return process;
        }
      } catch (IOException e) {
        // not listening yet
      }
      Thread.sleep(100);
    }
    process.destroy();
    process.waitFor(10, TimeUnit.SECONDS);
    throw new IllegalStateException("the servlet program did not start, see " + log);
  }

  /** POSTs a JSON body to the servlet program (path below /crm-mdm); returns the response model. */
  protected static JSONObject post(String path, Object body) {
    return REST.postForObject(servletProgramPath + path, body, JSONObject.class);
  }

  /** GETs from the servlet program (path below /crm-mdm, with {} variables); returns the response model. */
  protected static JSONObject get(String path, Object... variables) {
    return REST.getForObject(servletProgramPath + path, JSONObject.class, variables);
  }

  protected static <T> T bean(Class<T> type) {
    return clients.getBean(type);
  }

  /** A code no earlier run has used (the database outlives the runs). */
  protected static String unique(String prefix) {
    return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
  }
}
