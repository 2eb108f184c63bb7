/*
 * Runs the object-store file listener against a small HTTP server started as a separate Java
 * process, without a Spring context. The class starts the process once, waits until its port
 * accepts connections, and stops it after the tests. The test saves, reads and deletes one object
 * through the listener.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torvevio.nebula.venus.boot.event.HuaWeiVenusFileEventListenerImpl;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Huawei OBS storage (huawei.enabled): the listener HuaWeiOSSConfig builds from huawei.* stores,
 * reads and deletes files through the object store stand-in of stubs/object-store, which the
 * huawei.endpoint setting points at.
 */
class CloudStorageTest {

  private static Process objectStore;
  private static String endpoint;

  @BeforeAll
  static void startObjectStore() throws Exception {
    int port;
    // Binding port 0 lets the system pick a free port, which is closed again and passed to the
    // child process.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Runs the stub source file with the java launcher of the current JVM. The relative path
    // resolves from the working directory, so the test expects to run in the module folder.
    objectStore = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "../stubs/object-store/ObjectStoreStub.java", String.valueOf(port)).inheritIO().start();
    // Makes up to 100 attempts 200 ms apart, about 20 seconds in all. If the server never answers,
    // the loop simply ends and the test fails at its first call.
    for (int tries = 0; tries < 100; tries++) {
      try (Socket ignored = new Socket("127.0.0.1", port)) {
        break;
      } catch (java.io.IOException notYet) {
        Thread.sleep(200);
      }
    }
    endpoint = "http://127.0.0.1:" + port;
  }

  @AfterAll
  static void stopObjectStore() {
    objectStore.destroy();
  }

  @Test
  void huaweiObsStoresReadsAndDeletes() {
    VenusFileEventListener obs = new HuaWeiVenusFileEventListenerImpl("ak", "sk", endpoint, "venus");
    obs.onSaveFile("/default/20240101/3", "a.txt", "stored.txt", "kept in obs".getBytes(StandardCharsets.UTF_8));
    assertEquals("kept in obs", new String(obs.onReadFileContent("/default/20240101/3", "stored.txt"), StandardCharsets.UTF_8));
    obs.onDeleteFile("/default/20240101/3", "a.txt", "stored.txt");
    // After the delete, reading the same name raises a RuntimeException.
    assertThrows(RuntimeException.class, () -> obs.onReadFileContent("/default/20240101/3", "stored.txt"));
  }
}
