/*
 * Checks that a task started through NebulaToolkitService.async runs under the caller's
 * authentication, with the tenant taken from its VenusUserIdentity details. The caller sets a
 * token for u9 whose details name tenant t9, starts the task, and clears its own context in
 * finally. The task builds tenant info through RequestTenantInfoEventListener and reports
 * name@tenant. A CompletableFuture carries the outcome back from the success or error callback,
 * and the test waits at most ten seconds for it.
 */
package com.torvevio.nebula.venus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvevio.nebula.common.event.RequestTenantInfoEventListener;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;
import com.torvevio.nebula.common.vo.AbstractTenantInfo;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * AsyncThreadHandlerForSecurity hands the caller's security context to an async task, and there the
 * tenant comes from the logged-in identity (TenantRequestEventListenerForSecurity).
 */
class AsyncSecurityTest extends VenusTestBase {

  @Autowired
  private NebulaToolkitService nebulaToolkitService;

  @Autowired
  private RequestTenantInfoEventListener requestTenantInfoEventListener;

  @Test
  void asyncTaskRunsAsTheCallerUnderItsTenant() throws Exception {
    UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken("u9", null,
        AuthorityUtils.createAuthorityList("ADMIN"));
    // t9 appears only in these details, so a result ending in @t9 shows the tenant came from the
    // identity.
    token.setDetails(new VenusUserIdentity("u9", "t9", new String[] {"ADMIN"}));
    SecurityContextHolder.getContext().setAuthentication(token);
    CompletableFuture<String> result = new CompletableFuture<>();
    try {
      nebulaToolkitService.async(new AsyncTaskRunnable<String>() {
        @Override
        public String run() {
          AbstractTenantInfo tenantInfo = requestTenantInfoEventListener.onBuildTenantInfo();
          return SecurityContextHolder.getContext().getAuthentication().getName() + "@" + tenantInfo.getTenantCode();
        }

        @Override
        public void success(String value) {
          // Hands the task's value back to the test thread.
          result.complete(value);
        }

        @Override
        public void error(Throwable e) {
          // A failure in the task fails the future, so result.get throws instead of timing out.
          result.completeExceptionally(e);
        }
      });
    } finally {
      // The caller's context is cleared right after submitting, so the task can only see u9 if the
      // context was handed over when the task was submitted.
      SecurityContextHolder.clearContext();
    }
    assertEquals("u9@t9", result.get(10, TimeUnit.SECONDS));
  }
}
