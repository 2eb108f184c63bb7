/*
 * Drives the monitored-interface REST resource and the log-retention-cycle resource over HTTP,
 * through small helpers that build JSON map bodies and unwrap the JSON map answers. The first test
 * walks one row through its whole life: create, update, disable, enable, search, delete. The
 * second test checks validation: the url must be mapped in the program, the caller name must not
 * contain Chinese characters or a Chinese comma, and rows may not overlap on url, caller and
 * method. The third test shows that saving a cycle twice for one system overwrites it, and that
 * the unit and the lower bound are checked. Unique remarks and system names built from a UUID or
 * System.nanoTime() keep each test's rows apart from leftovers.
 */
package com.torvevio.nebula.venus.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.venus.VenusTestBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Monitored interfaces (/v1/monitor/interfaceInvokes) and the log retention cycle (/v1/monitor/logCycle).
 */
class InterfaceInvokeMonitorJobTest extends VenusTestBase {

  /**
   * Builds a create or update body. A null id means a new row, while an existing id makes PATCH
   * replace that row. The methods field is one comma-separated string, such as "GET,POST".
   */
  private Map<String, Object> monitor(String id, String url, String remark, String from, String methods) {
    Map<String, Object> body = new HashMap<>();
    body.put("id", id);
    body.put("urlPath", url);
    body.put("remark", remark);
    body.put("fromSystem", from);
    body.put("fromSystemDesc", "the calling system");
    body.put("localSystem", "venus");
    body.put("methods", methods);
    return body;
  }

  /**
   * Wraps the body in an HttpEntity so the same helper serves GET (with a null body), POST and
   * PATCH, and returns the parsed JSON map.
   */
  private Map<?, ?> call(HttpMethod method, String path, Object body) {
    return restTemplate.exchange(path, method, new HttpEntity<>(body), Map.class).getBody();
  }

  /**
   * Returns the data of findDetailById; the test expects null once the row has been deleted.
   */
  private Map<?, ?> detail(String id) {
    return (Map<?, ?>) call(HttpMethod.GET, "/v1/monitor/interfaceInvokes/findDetailById?id=" + id, null).get("data");
  }

  @Test
  void monitoredInterfacesAreCreatedChangedSwitchedAndDeleted() {
    // A fresh remark per run lets the search below count only the two rows this test creates.
    String remark = "it-" + UUID.randomUUID();
    String from = "sys" + System.nanoTime();
    Map<?, ?> first = call(HttpMethod.POST, "/v1/monitor/interfaceInvokes", monitor(null, "/v1/monitor/cpu", remark, from, "GET"));
    assertEquals("E0", first.get("responseCode"), String.valueOf(first));
    String id = (String) ((Map<?, ?>) first.get("data")).get("id");
    // A new row starts with the same status value that enableBatch later restores.
    assertEquals("009", detail(id).get("enableStatus"));
    // a second monitored interface of the same tenant
    Map<?, ?> second = call(HttpMethod.POST, "/v1/monitor/interfaceInvokes", monitor(null, "/v1/monitor/memory", remark, from, "GET"));
    assertEquals("E0", second.get("responseCode"), String.valueOf(second));
    String id2 = (String) ((Map<?, ?>) second.get("data")).get("id");

    // an update replaces the row under the same id and keeps its status
    Map<?, ?> updated = call(HttpMethod.PATCH, "/v1/monitor/interfaceInvokes", monitor(id, "/v1/monitor/disk", remark, from, "GET,POST"));
    assertEquals("E0", updated.get("responseCode"), String.valueOf(updated));
    assertEquals("/v1/monitor/disk", detail(id).get("urlPath"));
    assertEquals("GET,POST", detail(id).get("methods"));

    // The batch endpoints take a JSON array of ids as the request body.
    call(HttpMethod.POST, "/v1/monitor/interfaceInvokes/disableBatch", Arrays.asList(id));
    assertEquals("003", detail(id).get("enableStatus"));
    call(HttpMethod.POST, "/v1/monitor/interfaceInvokes/enableBatch", Arrays.asList(id));
    assertEquals("009", detail(id).get("enableStatus"));

    // The remark filter matches both rows created above, so totalElements is exactly 2.
    Map<?, ?> page = (Map<?, ?>) call(HttpMethod.GET, "/v1/monitor/interfaceInvokes/findByConditions?remark=" + remark, null).get("data");
    assertEquals(2, ((Number) page.get("totalElements")).intValue());
    // the default retention cycle of the local system comes with the rows
    assertEquals("day", ((Map<?, ?>) ((List<?>) page.get("content")).get(0)).get("cycleUnit"));

    // Deleting both rows in one batch also keeps repeated runs from piling up rows.
    call(HttpMethod.POST, "/v1/monitor/interfaceInvokes/deleteBatchByIds", Arrays.asList(id, id2));
    assertNull(detail(id));
    assertNull(detail(id2));
  }

  @Test
  void monitoredInterfacesMustBeValidAndNotOverlap() {
    String remark = "it-" + UUID.randomUUID();
    String from = "sys" + System.nanoTime();
    // The path is not mapped by the program, so the row is refused before any overlap check runs.
    Map<?, ?> unknownUrl = call(HttpMethod.POST, "/v1/monitor/interfaceInvokes", monitor(null, "/v1/monitor/nothing", remark, from, "GET"));
    assertEquals("url地址不是有效的路径请检查", unknownUrl.get("errorMsg"));
    // The caller name is checked for Chinese characters, even though the url here is valid.
    Map<?, ?> chinese = call(HttpMethod.POST, "/v1/monitor/interfaceInvokes", monitor(null, "/v1/monitor/cpu", remark, "系统", "GET"));
    assertEquals("请求头标识不支持中文字符或中文逗号", chinese.get("errorMsg"));

    Map<?, ?> first = call(HttpMethod.POST, "/v1/monitor/interfaceInvokes", monitor(null, "/v1/monitor/cpu", remark, from, "GET,POST"));
    String id = (String) ((Map<?, ?>) first.get("data")).get("id");
    // the same url and caller may be monitored again only for other methods
    Map<?, ?> overlap = call(HttpMethod.POST, "/v1/monitor/interfaceInvokes", monitor(null, "/v1/monitor/cpu", remark, from, "post"));
    assertEquals("url地址同等维度下有重叠:/v1/monitor/cpu", overlap.get("errorMsg"));
    // DELETE shares no method with the existing row, so the same url and caller are accepted.
    Map<?, ?> other = call(HttpMethod.POST, "/v1/monitor/interfaceInvokes", monitor(null, "/v1/monitor/cpu", remark, from, "DELETE"));
    assertEquals("E0", other.get("responseCode"), String.valueOf(other));
    // an update is not checked against its own row
    Map<?, ?> self = call(HttpMethod.PATCH, "/v1/monitor/interfaceInvokes", monitor(id, "/v1/monitor/cpu", remark, from, "GET"));
    assertEquals("E0", self.get("responseCode"), String.valueOf(self));
    // Removes the two rows that were accepted; the refused ones were never saved.
    call(HttpMethod.POST, "/v1/monitor/interfaceInvokes/deleteBatchByIds",
        Arrays.asList(id, ((Map<?, ?>) other.get("data")).get("id")));
  }

  @Test
  void logRetentionCycleIsKeptPerSystem() {
    // A system name unique to this run, so the cycle saved here starts with no earlier value.
    String system = "sys" + System.nanoTime();
    Map<String, Object> cycle = new HashMap<>();
    cycle.put("localSystem", system);
    cycle.put("logSaveCycle", 2);
    cycle.put("cycleUnit", "year");
    assertEquals("E0", call(HttpMethod.POST, "/v1/monitor/logCycle/updateLogSaveCycle", cycle).get("responseCode"));
    cycle.put("logSaveCycle", 7);
    cycle.put("cycleUnit", "day");
    // A second save for the same localSystem overwrites the first: 2 years becomes 7 days.
    assertEquals("E0", call(HttpMethod.POST, "/v1/monitor/logCycle/updateLogSaveCycle", cycle).get("responseCode"));
    Map<?, ?> found = (Map<?, ?>) call(HttpMethod.GET, "/v1/monitor/logCycle/findLogSaveCycleByLocalSystem?localSystem=" + system, null).get("data");
    assertEquals(7, found.get("logSaveCycle"));
    assertEquals("day", found.get("cycleUnit"));

    // The unit is checked against a fixed set of units, and "week" is not in it.
    cycle.put("cycleUnit", "week");
    assertEquals("日志保存周期单位不是有效的单位 请检查",
        call(HttpMethod.POST, "/v1/monitor/logCycle/updateLogSaveCycle", cycle).get("errorMsg"));
    cycle.put("cycleUnit", "day");
    // A cycle of 0 fails the lower bound, and only part of the message is matched.
    cycle.put("logSaveCycle", 0);
    assertTrue(String.valueOf(call(HttpMethod.POST, "/v1/monitor/logCycle/updateLogSaveCycle", cycle).get("errorMsg"))
        .contains("大于等于1"));
  }
}
