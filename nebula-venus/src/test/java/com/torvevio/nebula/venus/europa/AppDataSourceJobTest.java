package com.torvevio.nebula.venus.europa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.druid.filter.config.ConfigTools;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.datasource.configuration.MultiDataSourceProperties;
import com.torvevio.nebula.datasource.controller.AppDataSourceController;
import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.interceptor.NebulaRoutingDataSource;
import com.torvevio.nebula.datasource.service.AppDataSourceService;
import com.torvevio.nebula.venus.VenusTestBase;

import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * App data sources (/v1/datasource/appDataSource) and the routing data source that picks a
 * tenant's pool when multidatasource.schema-for-tenant is on.
 */
class AppDataSourceJobTest extends VenusTestBase {

  private static final String APP_CODE = "eur_t1";

  @Autowired
  private AppDataSourceController appDataSourceController;
  @Autowired
  private AppDataSourceService appDataSourceService;
  @Autowired
  private NebulaRoutingDataSource routingDataSource;
  @Autowired
  private MultiDataSourceProperties multiDataSourceProperties;
  @Autowired
  private JdbcTemplate jdbcTemplate;

  @Test
  void appDataSourceLifecycleAndTenantRouting() throws Exception {
    jdbcTemplate.execute("create database if not exists nebula_eur_t1");
    jdbcTemplate.execute("create database if not exists nebula_eur_t2");
    jdbcTemplate.execute("create user if not exists 'eur_t1'@'%' identified by 'eur_t1_pw'");
    jdbcTemplate.execute("grant all on `nebula\\_eur\\_t_`.* to 'eur_t1'@'%'");
    if (appDataSourceService.findByAppCode(APP_CODE) != null) {
      appDataSourceService.delete(APP_CODE);
    }

    ResponseModel<?> created = appDataSourceController.create(appDataSource("nebula_eur_t1"));
    assertTrue(created.getSuccess(), created.getErrorMsg());
    AppDataSource stored = appDataSourceService.findByAppCode(APP_CODE);
    assertNotEquals("eur_t1_pw", stored.getPassword());
    assertEquals("eur_t1_pw", ConfigTools.decrypt(stored.getPassword()));
    assertEquals("eur_t1", ConfigTools.decrypt(stored.getUsername()));

    assertTrue(appDataSourceController.updateStatus(2, APP_CODE).getSuccess());
    assertEquals(2, appDataSourceService.findByAppCode(APP_CODE).getTstatus());

    multiDataSourceProperties.setSchemaForTenant(true);
    try {
      assertEquals("nebula_eur_t1", catalogOf(APP_CODE));
      // the default tenant keeps the program's own database
      assertEquals(catalogOf(null), jdbcTemplate.queryForObject("select database()", String.class));

      // an update reaches the pool: the cached one is dropped through the Redis notice
      AppDataSource changed = appDataSource("nebula_eur_t2");
      changed.setTstatus(1);
      assertTrue(appDataSourceController.update(changed).getSuccess());
      long deadline = System.currentTimeMillis() + 10000;
      while (!"nebula_eur_t2".equals(catalogOf(APP_CODE)) && System.currentTimeMillis() < deadline) {
        Thread.sleep(100);
      }
      assertEquals("nebula_eur_t2", catalogOf(APP_CODE));
    } finally {
      multiDataSourceProperties.setSchemaForTenant(false);
    }

    // DELETE takes the row's id
    assertTrue(appDataSourceController.delete(stored.getId()).getSuccess());
    assertNull(appDataSourceService.findByAppCode(APP_CODE));
  }

  private String catalogOf(String tenantCode) throws Exception {
    TenantContextHolder.setTenantInfo(tenantCode == null ? null : new SimpleTenantInfo(tenantCode));
    try (Connection connection = routingDataSource.getConnection()) {
      return connection.getCatalog();
    } finally {
      TenantContextHolder.clean();
    }
  }

  private AppDataSource appDataSource(String database) {
    AppDataSource appDataSource = new AppDataSource();
    appDataSource.setAppCode(APP_CODE);
    appDataSource.setJdbcUrl("jdbc:mysql://127.0.0.1:3306/" + database + "?useSSL=false&allowPublicKeyRetrieval=true");
    appDataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
    appDataSource.setUsername("eur_t1");
    appDataSource.setPassword("eur_t1_pw");
    appDataSource.setInitialSize(1);
    appDataSource.setMaxActive(2);
    appDataSource.setMinIdle(1);
    appDataSource.setMaxWait(5000L);
    return appDataSource;
  }
}
