/*
 * Checks which calls get logged to Elasticsearch and what the log search returns. Inbound calls
 * are driven straight through GlobalLogFilter with mock requests, and also over real HTTP.
 * Outbound calls go through the RestTemplate of MonitorRestTemplateService after the call's
 * description is set. The log search, paging and archive tests write LogInfo rows straight into
 * the repositories, then read them back through /v1/monitor/logInfos or the repositories. Each
 * test sets tenant default in TenantContextHolder before it runs and clears it afterwards. Callers
 * and systems get System.nanoTime() suffixes so that each search only sees the rows of its own
 * test.
 */
package com.torvevio.nebula.venus.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.monitor.local.config.MonitorProperties;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.repository.LogInfoArchiveEsRepository;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.repository.LogInfoEsRepository;
import com.torvevio.nebula.monitor.local.filter.GlobalLogFilter;
import com.torvevio.nebula.monitor.local.task.MonitorTaskJob;
import com.torvevio.nebula.monitor.rest.service.MonitorRestTemplateService;
import com.torvevio.nebula.monitor.rest.utils.ClientHttpRequestInterceptorForLogUtils;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Inbound and outbound call logging to Elasticsearch, the log search and detail (/v1/monitor/logInfos) and the
 * daily archive task.
 */
class MonitorLogJobTest extends VenusTestBase {

  @Autowired
  private GlobalLogFilter globalLogFilter;
  @Autowired
  private MonitorRestTemplateService monitorRestTemplateService;
  @Autowired
  private LogInfoEsRepository logInfoEsRepository;
  @Autowired
  private LogInfoArchiveEsRepository logInfoArchiveEsRepository;
  @Autowired
  private MonitorTaskJob monitorTaskJob;
  @Autowired
  private MonitorProperties monitorProperties;

  /**
   * Sets tenant default before each test, and clean() clears it afterwards, so the value does not
   * carry over to other tests run on the same thread.
   */
  @BeforeEach
  void tenant() {
    TenantContextHolder.setTenantInfo(new SimpleTenantInfo("default"));
  }

  @AfterEach
  void clean() {
    TenantContextHolder.clean();
  }

  /**
   * Returns the content list of one page of the log search for the given query string.
   */
  private List<?> search(String query) {
    Map<?, ?> answer = restTemplate.getForObject("/v1/monitor/logInfos/findByConditions?" + query, Map.class);
    return (List<?>) ((Map<?, ?>) answer.get("data")).get("content");
  }

  /** Registers a monitored GET interface of this program (localSystem) for calls from caller. */
  private void monitor(String urlPath, String remark, String caller, String localSystem) {
    Map<String, Object> monitor = new HashMap<>();
    monitor.put("urlPath", urlPath);
    monitor.put("remark", remark);
    monitor.put("fromSystem", caller);
    monitor.put("fromSystemDesc", "the caller");
    monitor.put("localSystem", localSystem);
    monitor.put("methods", "GET");
    // Fails at once if registration is refused; otherwise the log assertions further down would
    // fail for an unrelated reason.
    assertEquals("E0", restTemplate.postForObject("/v1/monitor/interfaceInvokes", monitor, Map.class).get("responseCode"));
  }

  @Test
  void inboundCallsOfMonitoredInterfacesAreLogged() throws Exception {
    // A caller unique to this run, so exactly one log matches it below.
    String caller = "in" + System.nanoTime();
    monitor("/v1/monitor/cpu", "cpu figures", caller, "venus");

    // the program served under the context path /venus, called by the monitored system
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/venus/v1/monitor/cpu");
    request.setContextPath("/venus");
    request.addHeader("receiptSysName", caller);
    request.setParameter("detail", "1");
    MockHttpServletResponse response = new MockHttpServletResponse();
    // The chain writes a body carrying responseCode E501 while the mock response keeps its default
    // HTTP status of 200. The logged status of 501 shows that it is taken from the body.
    globalLogFilter.doFilter(request, response,
        (req, res) -> res.getWriter().write("{\"responseCode\":\"E501\",\"errorMsg\":\"boom\"}"));
    // the caller still gets the answer
    assertEquals("{\"responseCode\":\"E501\",\"errorMsg\":\"boom\"}", response.getContentAsString());
    // a call from a system that is not monitored is not logged
    MockHttpServletRequest other = new MockHttpServletRequest("GET", "/venus/v1/monitor/cpu");
    other.setContextPath("/venus");
    // This caller name was never registered, so the filter lets the call through without logging
    // it.
    other.addHeader("receiptSysName", caller + "x");
    globalLogFilter.doFilter(other, new MockHttpServletResponse(), (req, res) -> res.getWriter().write("{}"));

    // invokeType 2 selects inbound logs; outbound calls are stored with 1.
    List<?> logs = search("invokeType=2&targetSysName=venus&sourceSysName=" + caller + "x");
    assertTrue(logs.isEmpty());
    logs = search("invokeType=2&targetSysName=venus&sourceSysName=" + caller);
    assertEquals(1, logs.size());
    Map<?, ?> log = (Map<?, ?>) logs.get(0);
    // The logged path keeps the context path, and sysDesc is the remark given when the interface
    // was registered.
    assertEquals("/venus/v1/monitor/cpu", log.get("targetPath"));
    assertEquals("cpu figures", log.get("sysDesc"));
    assertEquals(501, log.get("responseStatusCode"));
    // Request parameters are stored with the log, so the parameter name detail appears there.
    assertTrue(String.valueOf(log.get("requestParam")).contains("detail"));
    // a failed call is not among the successful ones
    assertTrue(search("invokeType=2&targetSysName=venus&responseStatus=200&sourceSysName=" + caller).isEmpty());

    // Looks the log up again by its logId through the detail endpoint.
    Map<?, ?> detail = restTemplate.getForObject("/v1/monitor/logInfos/findById?id=" + log.get("logId"), Map.class);
    assertEquals(caller, ((Map<?, ?>) detail.get("data")).get("sourceSysName"));
  }

  @Test
  void aFailingCallOfAnInterfaceThatIsNotMonitoredRunsOnce() {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/venus/v1/monitor/cpu");
    request.setContextPath("/venus");
    request.addHeader("receiptSysName", "unmonitored" + System.nanoTime());
    AtomicInteger runs = new AtomicInteger();
    // The filter passes the ServletException on to the caller, and the counter proves that the
    // chain was not run a second time.
    assertThrows(ServletException.class, () -> globalLogFilter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
      runs.incrementAndGet();
      throw new ServletException("boom");
    }));
    assertEquals(1, runs.get());
  }

  /** Called over HTTP, the program is the target system named by its context path. */
  @Test
  void callsOfTheProgramsMonitoredInterfacesAreLogged() {
    String caller = "http" + System.nanoTime();
    // Registered under localSystem crm-venus, the name the program carries as a target system when
    // it is called over HTTP.
    monitor("/v1/monitor/disk", "disk figures", caller, "crm-venus");

    HttpHeaders headers = new HttpHeaders();
    headers.add("receiptSysName", caller);
    // A real HTTP call, so the logging filter runs inside the servlet container rather than being
    // called directly.
    restTemplate.exchange("/v1/monitor/disk", HttpMethod.GET, new HttpEntity<>(headers), String.class);

    List<?> logs = search("invokeType=2&targetSysName=crm-venus&sourceSysName=" + caller);
    assertEquals(1, logs.size());
    // The logged path carries the real context path, /crm-venus.
    assertEquals("/crm-venus/v1/monitor/disk", ((Map<?, ?>) logs.get(0)).get("targetPath"));
  }

  @Test
  void outboundCallsAreLogged() {
    String caller = "out" + System.nanoTime();
    // Describes the next outbound call. As the assertions show, the third argument becomes sysDesc
    // and the fourth becomes sourceSysName.
    ClientHttpRequestInterceptorForLogUtils.setToUrlInterfaceDto("venus", "the program", "memory figures", caller, "the test");
    // The absolute URL is built from the test client's root URI, while the request itself goes
    // through the monitor's own RestTemplate.
    String answer = monitorRestTemplateService.getRestTemplate()
        .getForObject(restTemplate.getRootUri() + "/v1/monitor/memory", String.class);
    assertTrue(answer.contains("totalPhysicalMemory"));

    // content filters on the text of the logged response, which here contains the memory figures.
    List<?> logs = search("invokeType=1&sourceSysName=" + caller + "&content=totalPhysicalMemory");
    assertEquals(1, logs.size());
    Map<?, ?> log = (Map<?, ?>) logs.get(0);
    // The target path is the path of the URL actually called, including its context path.
    assertEquals("/crm-venus/v1/monitor/memory", log.get("targetPath"));
    assertEquals("memory figures", log.get("sysDesc"));
    assertEquals(200, log.get("responseStatusCode"));
    assertEquals("GET", log.get("requestMethod"));
  }

  @Test
  void theLogSearchCountsEveryHitOfASystemWithARetentionCycle() {
    String system = "paged" + System.nanoTime();
    Map<String, Object> cycle = new HashMap<>();
    cycle.put("localSystem", system);
    // A retention cycle is set for this system before its logs are searched.
    cycle.put("logSaveCycle", 7);
    cycle.put("cycleUnit", "day");
    assertEquals("E0", restTemplate.postForObject("/v1/monitor/logCycle/updateLogSaveCycle", cycle, Map.class).get("responseCode"));
    for (int i = 0; i < 3; i++) {
      LogInfo log = new LogInfo();
      log.setLogId(UUID.randomUUID().toString());
      log.setInvokeType(1);
      log.setSourceSysName(system);
      // Request and response times are equal, so each row has an execution time of zero.
      log.setRequestTime(System.currentTimeMillis());
      log.setResponseTime(log.getRequestTime());
      logInfoEsRepository.save(log);
    }
    // The page size of 2 is smaller than the 3 hits, so the assertion below checks the total hit
    // count rather than the length of the page.
    Map<?, ?> answer = restTemplate.getForObject("/v1/monitor/logInfos/findByConditions?invokeType=1&page=1&size=2&sourceSysName=" + system, Map.class);
    assertEquals(3, ((Number) ((Map<?, ?>) answer.get("data")).get("totalElements")).intValue());
  }

  @Test
  void oldLogsOfTheProgramAreArchived() {
    // Both rows name the program itself as source, so the program's own retention cycle governs
    // them.
    String application = monitorProperties.getApplicationName();
    LogInfo old = new LogInfo();
    old.setLogId(UUID.randomUUID().toString());
    old.setInvokeType(1);
    old.setSourceSysName(application);
    old.setTargetPath("/v1/old");
    // 40 days is 40 × 24 × 3600 × 1000 = 3,456,000,000 ms, which is more than the int maximum of
    // 2,147,483,647, so the long literal 40L keeps the product from overflowing.
    old.setRequestTime(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
    // A response 5 ms after the request; the archive copy is expected to show an executeTime of 5.
    old.setResponseTime(old.getRequestTime() + 5);
    LogInfo recent = new LogInfo();
    recent.setLogId(UUID.randomUUID().toString());
    recent.setInvokeType(1);
    recent.setSourceSysName(application);
    // Two days old, which is well inside the 30-day default, so this row must stay where it is.
    recent.setRequestTime(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
    logInfoEsRepository.save(old);
    logInfoEsRepository.save(recent);

    // the daily task; the retention cycle of the program is 30 days unless one is set
    monitorTaskJob.archiveLogInfo();

    // The old row leaves the live index and is found in the archive index with its fields kept.
    assertFalse(logInfoEsRepository.findById(old.getLogId()).isPresent());
    assertEquals("/v1/old", logInfoArchiveEsRepository.findById(old.getLogId()).get().getTargetPath());
    assertEquals(5L, logInfoArchiveEsRepository.findById(old.getLogId()).get().getExecuteTime());
    assertTrue(logInfoEsRepository.findById(recent.getLogId()).isPresent());
    // Only the recent row needs removing, because the old one has already moved to the archive.
    logInfoEsRepository.delete(recent);
  }
}
