/*
 * Exercises app data sources through the REST API and the routing data source. The lifecycle test
 * creates a source and reads back encrypted credentials, then changes its status. With tenant
 * routing on, it checks which database a tenant's connection opens, updates the source to a second
 * database and waits for the cached pool to be replaced, then deletes the source. Two more tests
 * check a source without maxWait and the closing of a deleted source's pool. schema-for-tenant
 * belongs to a shared bean, so every test that turns it on turns it off again in finally.
 */
package com.torvevio.nebula.venus.europa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.druid.filter.config.ConfigTools;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.datasource.configuration.MultiDataSourceProperties;
import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.interceptor.NebulaRoutingDataSource;
import com.torvevio.nebula.datasource.service.AppDataSourceService;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;
import com.torvevio.nebula.venus.VenusTestBase;

import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * App data sources (/v1/datasource/appDataSource) and the routing data source that picks a
 * tenant's pool when multidatasource.schema-for-tenant is on.
 */
class AppDataSourceJobTest extends VenusTestBase {

  /**
   * The app code also acts as the tenant code that catalogOf routes by.
   */
  private static final String APP_CODE = "eur_t1";

  @Autowired
  private AppDataSourceService appDataSourceService;
  @Autowired
  private NebulaRoutingDataSource routingDataSource;
  @Autowired
  private MultiDataSourceProperties multiDataSourceProperties;
  @Autowired
  private JdbcTemplate jdbcTemplate;
  @Autowired
  private Environment environment;
  @Autowired
  private AppDataSourceCacheProvider appDataSourceCacheProvider;

  /**
   * Every answer must carry responseCode "E0", with errorMsg as the failure message; the body is
   * null for GET, PATCH and DELETE here.
   */
  private JSONObject call(HttpMethod method, String url, Object body) {
    JSONObject result = JSON.parseObject(restTemplate.exchange(url, method, new HttpEntity<>(body), String.class).getBody());
    assertEquals("E0", result.getString("responseCode"), result.getString("errorMsg"));
    return result;
  }

  @Test
  void appDataSourceLifecycleAndTenantRouting() throws Exception {
    // A row left by an earlier run is removed first, so that the POST creates a new one.
    EuropaTestDatabases databases = new EuropaTestDatabases(jdbcTemplate, environment);
    databases.prepare();
    if (appDataSourceService.findByAppCode(APP_CODE) != null) {
      appDataSourceService.delete(APP_CODE);
    }
    String base = "/v1/datasource/appDataSource";
    call(HttpMethod.POST, base, appDataSource(databases, "nebula_eur_t1", null));
    AppDataSource stored = call(HttpMethod.GET, base + "/findByCode?appCode=" + APP_CODE, null).getObject("data", AppDataSource.class);
    // the credentials are kept encrypted
    assertNotEquals("eur_t1_pw", stored.getPassword());
    // ConfigTools.decrypt with its default key gives back the plain password and user name.
    assertEquals("eur_t1_pw", ConfigTools.decrypt(stored.getPassword()));
    assertEquals("eur_t1", ConfigTools.decrypt(stored.getUsername()));

    call(HttpMethod.PATCH, base + "/updateStatus?status=2&appCode=" + APP_CODE, null);
    // The status is read back through the id endpoint as tstatus.
    assertEquals(2, call(HttpMethod.GET, base + "/" + stored.getId(), null).getJSONObject("data").getIntValue("tstatus"));

    // Routing by tenant only happens while this flag is on.
    multiDataSourceProperties.setSchemaForTenant(true);
    try {
      assertEquals("nebula_eur_t1", catalogOf(APP_CODE));
      // the default tenant keeps the program's own database
      assertEquals(databases.defaultDatabase(), catalogOf(null));

      // an update reaches the tenant's pool: the cached one is dropped through the Redis notice
      call(HttpMethod.PUT, base, appDataSource(databases, "nebula_eur_t2", 1));
      // The pool is swapped asynchronously, so the catalog is polled every 100 ms for up to 10 s;
      // the assertion after the loop reports a miss.
      long deadline = System.currentTimeMillis() + 10000;
      while (!"nebula_eur_t2".equals(catalogOf(APP_CODE)) && System.currentTimeMillis() < deadline) {
        Thread.sleep(100);
      }
      assertEquals("nebula_eur_t2", catalogOf(APP_CODE));
    } finally {
      multiDataSourceProperties.setSchemaForTenant(false);
    }

    // DELETE takes the row's id
    call(HttpMethod.DELETE, base + "?id=" + stored.getId(), null);
    // After the DELETE, the service no longer finds the app code.
    assertNull(appDataSourceService.findByAppCode(APP_CODE));
  }

  @Test
  void appDataSourceWithoutMaxWaitServesItsTenant() throws Exception {
    String appCode = "eur_t1_nowait";
    AppDataSource appDataSource = freshAppDataSource(appCode);
    // maxWait left null, unlike the 5000 ms used elsewhere.
    appDataSource.setMaxWait(null);
    call(HttpMethod.POST, "/v1/datasource/appDataSource", appDataSource);
    multiDataSourceProperties.setSchemaForTenant(true);
    String catalog = null;
    try {
      // the refresh notice of the creation may still drop the first pool
      for (int i = 0; i < 50 && catalog == null; i++) {
        // A failed connection is retried up to 50 times at 100 ms; if every try fails, catalog
        // stays null and the final assertion fails.
        try {
          catalog = catalogOf(appCode);
        } catch (Exception e) {
          Thread.sleep(100);
        }
      }
    } finally {
      multiDataSourceProperties.setSchemaForTenant(false);
      // Clean-up runs with routing off, whether or not the loop succeeded.
      appDataSourceService.delete(appCode);
    }
    assertEquals("nebula_eur_t1", catalog);
  }

  @Test
  void deletedAppDataSourceClosesItsPool() throws Exception {
    String appCode = "eur_t1_closed";
    call(HttpMethod.POST, "/v1/datasource/appDataSource", freshAppDataSource(appCode));
    DruidDataSource pool = null;
    // the refresh notice of the creation may still drop the first pool
    for (int i = 0; i < 50 && pool == null; i++) {
      // The cached pool is taken from the provider and checked with a real connection; a failure
      // discards it and asks again.
      pool = (DruidDataSource) appDataSourceCacheProvider.findDataSource(appCode);
      try (Connection connection = pool.getConnection()) {
        assertEquals("nebula_eur_t1", connection.getCatalog());
      } catch (Exception e) {
        pool = null;
        Thread.sleep(100);
      }
    }
    // Closing follows the delete asynchronously, so isClosed is polled for up to 10 s.
    appDataSourceService.delete(appCode);
    long deadline = System.currentTimeMillis() + 10000;
    while (!pool.isClosed() && System.currentTimeMillis() < deadline) {
      Thread.sleep(100);
    }
    assertTrue(pool.isClosed());
  }

  /** An app data source of the first tenant's database under appCode, an earlier one removed. */
  private AppDataSource freshAppDataSource(String appCode) {
    EuropaTestDatabases databases = new EuropaTestDatabases(jdbcTemplate, environment);
    databases.prepare();
    if (appDataSourceService.findByAppCode(appCode) != null) {
      appDataSourceService.delete(appCode);
    }
    AppDataSource appDataSource = appDataSource(databases, "nebula_eur_t1", null);
    appDataSource.setAppCode(appCode);
    return appDataSource;
  }

  private String catalogOf(String tenantCode) throws Exception {
    // A null code clears the tenant, which routes to the program's own database. clean() in
    // finally keeps this tenant from leaking into later work on the same thread.
    TenantContextHolder.setTenantInfo(tenantCode == null ? null : new SimpleTenantInfo(tenantCode));
    try (Connection connection = routingDataSource.getConnection()) {
      return connection.getCatalog();
    } finally {
      TenantContextHolder.clean();
    }
  }

  /**
   * Small pool sizes (initial 1, max 2, min idle 1); tstatus is null when creating and 1 for the
   * update.
   */
  private AppDataSource appDataSource(EuropaTestDatabases databases, String database, Integer tstatus) {
    AppDataSource appDataSource = new AppDataSource();
    appDataSource.setAppCode(APP_CODE);
    appDataSource.setJdbcUrl(databases.jdbcUrl(database));
    appDataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
    appDataSource.setUsername(EuropaTestDatabases.USER);
    appDataSource.setPassword(EuropaTestDatabases.PASSWORD);
    appDataSource.setInitialSize(1);
    appDataSource.setMaxActive(2);
    appDataSource.setMinIdle(1);
    appDataSource.setMaxWait(5000L);
    appDataSource.setTstatus(tstatus);
    return appDataSource;
  }
}
