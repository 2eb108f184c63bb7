/*
 * Checks, against the running program, that interface-level authorisation only takes effect once
 * the live MonitorProperties flag is switched on, and that it then refuses a managed interface
 * whose GET has no grant for the caller's role. The test saves two managed interface rows and one
 * ADMIN grant, clears the Redis entries for tenant default, and probes three monitor endpoints.
 * The finally block switches the flag off, removes the rows and clears Redis again, so the Spring
 * context the test shares with other tests is left as it was found.
 */
package com.torvevio.nebula.venus.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvevio.nebula.monitor.local.config.MonitorProperties;
import com.torvevio.nebula.monitor.local.entity.AuthInterface;
import com.torvevio.nebula.monitor.local.entity.AuthInterfaceRole;
import com.torvevio.nebula.monitor.local.repository.AuthInterfaceRepository;
import com.torvevio.nebula.monitor.local.repository.AuthInterfaceRoleRepository;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Interface-level authorisation (monitor.enable-auth-interface): a managed interface is served only to users
 * all of whose roles are granted it. The fixed identity of the tests has the role ADMIN.
 */
class AuthInterfaceJobTest extends VenusTestBase {

  @Autowired
  private MonitorProperties monitorProperties;
  @Autowired
  private AuthInterfaceRepository authInterfaceRepository;
  @Autowired
  private AuthInterfaceRoleRepository authInterfaceRoleRepository;
  @Autowired
  private StringRedisTemplate redisTemplate;

  /**
   * Saves a managed GET interface for tenant default and returns the saved entity, which the
   * finally block later needs in order to delete it.
   */
  private AuthInterface managed(String url) {
    AuthInterface authInterface = new AuthInterface();
    authInterface.setTenantCode("default");
    authInterface.setInterfaceUrl(url);
    authInterface.setRequestMethod("GET");
    return authInterfaceRepository.save(authInterface);
  }

  /**
   * Deletes the two Redis keys for tenant default, the second scoped to role ADMIN. It is called
   * right after the rows are saved and again after they are deleted, so neither this run nor a
   * later test reads entries written before the rows changed.
   */
  private void forgetCachedGrants() {
    String application = monitorProperties.getApplicationName();
    redisTemplate.delete(Arrays.asList(application + ":REDIS_KEY_AUTH_INTERFACE:default",
        application + ":REDIS_KEY_AUTH_INTERFACE_ROLE:default:ADMIN"));
  }

  /**
   * Returns only the responseCode field of the JSON answer to a GET.
   */
  private Object answer(String path) {
    return restTemplate.getForObject(path, Map.class).get("responseCode");
  }

  @Test
  void managedInterfacesAreServedByRole() {
    AuthInterface granted = managed("/v1/monitor/memory");
    AuthInterface refused = managed("/v1/monitor/disk");
    AuthInterfaceRole grant = new AuthInterfaceRole();
    grant.setTenantCode("default");
    grant.setRoleCode("ADMIN");
    grant.setInterfaceUrl("/v1/monitor/memory");
    grant.setRequestMethod("GET");
    authInterfaceRoleRepository.save(grant);
    forgetCachedGrants();
    // With the flag still off, the managed but ungranted disk interface is answered normally.
    try {
      // off by default
      assertEquals("E0", answer("/v1/monitor/disk"));
      // The setter changes the shared properties bean, so the next request is already checked
      // without a restart.
      monitorProperties.setEnableAuthInterface(true);
      assertEquals("E0", answer("/v1/monitor/memory"));
      // The disk interface is managed, but no grant names it, so ADMIN is refused.
      Map<?, ?> refusal = restTemplate.getForObject("/v1/monitor/disk", Map.class);
      assertEquals("E602", refusal.get("responseCode"));
      assertEquals("未授权调用", refusal.get("errorMsg"));
      // an interface nobody manages is served to everyone
      assertEquals("E0", answer("/v1/monitor/cpu"));
    } finally {
      // Resetting the flag comes first, so a later failure in the cleanup cannot leave
      // authorisation switched on for other tests.
      monitorProperties.setEnableAuthInterface(false);
      authInterfaceRoleRepository.delete(grant);
      authInterfaceRepository.deleteAll(Arrays.asList(granted, refused));
      forgetCachedGrants();
    }
  }
}
