package com.torvevio.nebula.venus.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.monitor.rest.service.MonitorRestUtilService;
import com.torvevio.nebula.monitor.sdk.bo.Cpu;
import com.torvevio.nebula.monitor.sdk.bo.Disk;
import com.torvevio.nebula.monitor.sdk.bo.Memory;
import com.torvevio.nebula.monitor.sdk.bo.MonitorAllBo;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * The node figures /v1/monitor, /cpu, /memory, /disk and the poll of another node's figures.
 */
class MonitorFiguresJobTest extends VenusTestBase {

  @Autowired
  private MonitorRestUtilService monitorRestUtilService;

  @Value("${server.servlet.context-path}")
  private String contextPath;

  /**
   * An empty path asks /v1/monitor for all figures at once.
   */
  private Map<?, ?> figures(String path) {
    Map<?, ?> answer = restTemplate.getForObject("/v1/monitor" + path, Map.class);
    assertEquals("E0", answer.get("responseCode"));
    // the node's address comes with its figures
    assertTrue(String.valueOf(answer.get("message")).matches("[0-9.]+"));
    return (Map<?, ?>) answer.get("data");
  }

  /**
   * JSON numbers arrive as Integer or Long depending on their size, so both are widened through
   * Number.
   */
  private long number(Map<?, ?> data, String name) {
    return ((Number) data.get(name)).longValue();
  }

  @Test
  void nodeFiguresAreServed() {
    assertEquals(Runtime.getRuntime().availableProcessors(), number(figures("/cpu"), "cpuNum"));
    Map<?, ?> memory = figures("/memory");
    assertTrue(number(memory, "totalPhysicalMemory") > 0);
    // Used memory must equal total minus free exactly, both read from the same answer.
    assertEquals(number(memory, "totalPhysicalMemory") - number(memory, "freePhysicalMemory"), number(memory, "usedPhysicalMemory"));
    assertEquals(Runtime.getRuntime().maxMemory(), number(memory, "maxMemory"));
    Map<?, ?> disk = figures("/disk");
    assertTrue(number(disk, "totalSpace") > 0);
    assertEquals(number(disk, "totalSpace") - number(disk, "freeSpace"), number(disk, "usedSpace"));
    Map<?, ?> all = figures("");
    assertEquals(Runtime.getRuntime().availableProcessors(), number(all, "cpuNum"));
    // The combined answer must report the same disk total as the separate disk call.
    assertEquals(number(disk, "totalSpace"), number(all, "totalSpace"));
    assertTrue(number(all, "totalPhysicalMemory") > 0);
  }

  @Test
  void anotherNodesFiguresArePolledAndKeptAWhile() {
    // the node's service id is the path it serves under
    String serviceId = contextPath.substring(1);
    Cpu cpu = monitorRestUtilService.getCpu("http", "127.0.0.1", port, serviceId);
    assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getCpuNum());
    // asked again within the caching time, the node is not called again
    assertSame(cpu, monitorRestUtilService.getCpu("http", "127.0.0.1", port, serviceId));
    Memory memory = monitorRestUtilService.getMemory("http", "127.0.0.1", port, serviceId);
    assertEquals(Runtime.getRuntime().maxMemory(), memory.getMaxMemory());
    Disk disk = monitorRestUtilService.getDisk("http", "127.0.0.1", port, serviceId);
    assertTrue(disk.getTotalSpace() > 0);
    MonitorAllBo all = monitorRestUtilService.getAll("http", "127.0.0.1", port, serviceId);
    // The combined poll must agree with the separate disk and CPU polls made just before.
    assertEquals(disk.getTotalSpace(), all.getTotalSpace());
    assertEquals(cpu.getCpuNum(), all.getCpuNum());
  }
}
