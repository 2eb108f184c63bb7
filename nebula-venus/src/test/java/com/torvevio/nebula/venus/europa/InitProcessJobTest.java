/*
 * Starts the initialisation of all tenants while holding one tenant's Redis lock, and reads the
 * captured console output to see when that tenant is handed over and when it finishes. The tenant
 * exists through an app data source. The lock is released and the data source deleted in finally,
 * so a failed check leaves neither behind. After the release the test polls the output, then
 * requires exactly one completion line and a free lock.
 */
package com.torvevio.nebula.venus.europa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.service.AppDataSourceService;
import com.torvevio.nebula.init.service.InitProcessEnvironmentHandle;
import com.torvevio.nebula.venus.VenusTestBase;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Startup initialisation (047): the InitProcessEnvironmentService beans run for each tenant with an
 * enabled app data source, on the init thread pool, under the tenant's Redis lock.
 */
@ExtendWith(OutputCaptureExtension.class)
class InitProcessJobTest extends VenusTestBase {

  /**
   * Tenant code used as the app code, as part of the lock key and in the log lines matched.
   */
  private static final String TENANT = "eur_init_t";

  @Autowired
  private InitProcessEnvironmentHandle initProcessEnvironmentHandle;
  @Autowired
  private AppDataSourceService appDataSourceService;
  @Autowired
  private RedisMutexService redisMutexService;

  @Test
  void initRunsOncePerTenantUnderTheTenantLock(CapturedOutput output) throws Exception {
    // The app data source is created only when missing, with pool sizes of one; its presence makes
    // the tenant one that initAll handles.
    if (appDataSourceService.findByAppCode(TENANT) == null) {
      AppDataSource appDataSource = new AppDataSource();
      appDataSource.setAppCode(TENANT);
      appDataSource.setJdbcUrl("jdbc:mysql://localhost/none");
      appDataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
      appDataSource.setUsername("none");
      appDataSource.setPassword("none");
      appDataSource.setInitialSize(1);
      appDataSource.setMaxActive(1);
      appDataSource.setMinIdle(1);
      appDataSourceService.create(appDataSource);
    }
    // Key and messages must match the init handling exactly, since the test observes it only
    // through Redis and the output.
    String lock = "_starting_init_" + TENANT + "_nebula-venus";
    String done = "appcode[" + TENANT + "] init process done!";
    // Taken before initAll so the tenant's work has to wait for it.
    redisMutexService.lock(lock);
    try {
      // initAll hands each tenant to the init pool and returns; the tenant waits for its lock
      initProcessEnvironmentHandle.initAll();
      // One second lets the pool thread log the handover while the lock still blocks completion.
      Thread.sleep(1000);
      assertTrue(output.getOut().contains("appcode[" + TENANT + "] init process handing!"));
      assertFalse(output.getOut().contains(done));
    } finally {
      redisMutexService.unlock(lock);
      // Removes the test tenant's data source whether or not the checks passed.
      appDataSourceService.delete(TENANT);
    }
    // Waits at most 100 times 100 ms, about ten seconds, for the completion line.
    for (int i = 0; i < 100 && !output.getOut().contains(done); i++) {
      Thread.sleep(100);
    }
    // Exactly one completion line means the tenant ran once, even after waiting on the lock.
    assertEquals(1, StringUtils.countMatches(output.getOut(), done));
    // The lock taken for the init is free again once it finishes.
    assertFalse(redisMutexService.islock(lock));
  }
}
