/*
 * Tests the script service and the invoke-proxy chain by calling the beans directly, not over
 * HTTP. Before each test the tenant context is set to default and the security context to an
 * authenticated admin with the ADMIN authority; after each test both are cleared so the thread
 * carries no identity into the next test. The first test runs a script through create, lookup,
 * run, update, query and a refused duplicate name. The other two build InvokeProxy chains from
 * injected and lambda request handles, plus a response handle, to show how a result or an
 * exception travels along the chain.
 */
package com.torvevio.nebula.venus.script;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.script.context.InvokeParams;
import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;
import com.torvevio.nebula.script.service.ScriptVoService;
import com.torvevio.nebula.script.service.invoke.HandleChain;
import com.torvevio.nebula.script.service.invoke.InvokeProxy;
import com.torvevio.nebula.script.service.invoke.InvokeProxyBuilder;
import com.torvevio.nebula.script.service.invoke.InvokeRequestHandle;
import com.torvevio.nebula.script.service.invoke.InvokeResponseHandle;
import com.torvevio.nebula.script.vo.ScriptVo;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

class ScriptTest extends VenusTestBase {

  @Autowired
  private ScriptVoService scriptVoService;

  /**
   * The qualifier picks this handle among several InvokeRequestHandle beans; the second test
   * expects it to give the script the current principal.
   */
  @Autowired
  @Qualifier("PrincipalHandle2")
  private InvokeRequestHandle principalHandle;

  /**
   * Placed in the chain before the script-running handle in the second test.
   */
  @Autowired
  @Qualifier("TransactionalHandle2")
  private InvokeRequestHandle transactionalHandle;

  /**
   * The service reads the tenant and the account of the current call, as a request would set them.
   */
  @BeforeEach
  void actAsAdminOfTheDefaultTenant() {
    TenantContextHolder.setTenantInfo(new SimpleTenantInfo("default"));
    // The principal is the string admin, which the second test expects the script to see as
    // principal.
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null,
        Collections.singletonList(new SimpleGrantedAuthority("ADMIN"))));
  }

  @AfterEach
  void clear() {
    SecurityContextHolder.clearContext();
    TenantContextHolder.setTenantInfo(null);
  }

  /**
   * Builds only the metadata; the script text is passed separately to create and update.
   */
  private ScriptVo script(String name) {
    ScriptVo script = new ScriptVo();
    script.setName(name);
    script.setLanguage("groovy");
    script.setDescription("test script");
    return script;
  }

  /**
   * Returns a mutable HashMap holding one entry, which the script reads as a variable.
   */
  private Map<String, Object> params(String key, Object value) {
    Map<String, Object> params = new HashMap<>();
    params.put(key, value);
    return params;
  }

  @Test
  void createFindUpdateAndRunAScriptWhoseTextTheFileServiceKeeps() throws InvokeProxyException {
    String name = "script-" + UUID.randomUUID();
    // The text is stored apart from the metadata, which gets a file name ending in .txt.
    ScriptVo created = scriptVoService.create(script(name), "result = x * 2");
    String id = created.getId();
    assertThat(created.getFileName()).endsWith(".txt");
    assertThat(scriptVoService.findContentById(id)).isEqualTo("result = x * 2");
    assertThat(scriptVoService.findByName(name).getId()).isEqualTo(id);
    // invoke takes an array of script ids and the variables; with x = 21, result = x * 2 gives 42.
    assertThat(scriptVoService.invoke(new String[]{id}, params("x", 21))).containsEntry("result", 42);

    ScriptVo changed = script(name);
    // Setting the id makes update change the existing script; the name stays the same, so the
    // later name lookups still find it.
    changed.setId(id);
    scriptVoService.update(changed, "result = x * 3");
    assertThat(scriptVoService.findContentByName(name)).isEqualTo("result = x * 3");
    // the compiled script is dropped on update, so the new text runs
    assertThat(scriptVoService.invoke(new String[]{id}, params("x", 2))).containsEntry("result", 6);
    // The name holds a random UUID, so page 0 of size 10, filtered by that name and groovy, holds
    // exactly this one script.
    assertThat(scriptVoService.findByConditions(PageRequest.of(0, 10), name, "groovy").getContent())
        .extracting(ScriptVo::getId).containsExactly(id);

    // A second script with a name already in use is refused with the service's duplicate-name
    // message.
    assertThatThrownBy(() -> scriptVoService.create(script(name), "1")).hasMessage("脚本名称重复，请检查！");
  }

  @Test
  void theInvokeProxyChainRunsAScriptAsTheCurrentUser() throws InvokeProxyException {
    // The script joins principal, a colon and x, so its result shows which identity it ran as.
    String id = scriptVoService.create(script("script-" + UUID.randomUUID()), "result = principal + ':' + x").getId();
    // Runs the script with the chain's invoke params, stores its result variable on the context,
    // then passes control on with CONTINUE.
    InvokeRequestHandle runScript = (context, chain) -> {
      context.setResult(scriptVoService.invoke(new String[]{id}, context.getParams().getInvokeParams()).get("result"));
      chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
    };
    // Request handles run in the order given: principal first, then transactional, then the
    // script.
    InvokeProxy proxy = new InvokeProxyBuilder().addInvokeRequestFilter(principalHandle, transactionalHandle, runScript).build();
    // With x = y and the admin set before each test, the script yields admin:y.
    assertThat(proxy.invoke(new InvokeParams(params("x", "y")))).isEqualTo("admin:y");
  }

  @Test
  void aFailureInTheChainEndsInAnInvokeProxyExceptionUnlessAResponseNodeHandlesIt() throws InvokeProxyException {
    InvokeRequestHandle failing = (context, chain) -> {
      throw new IllegalStateException("boom");
    };
    // Without a response handle, the proxy throws the handle's exception as an
    // InvokeProxyException carrying the same message.
    InvokeProxy unhandled = new InvokeProxyBuilder().addInvokeRequestFilter(principalHandle, failing).build();
    assertThatThrownBy(() -> unhandled.invoke(new InvokeParams(new HashMap<>())))
        .isInstanceOf(InvokeProxyException.class).hasMessage("boom");

    InvokeResponseHandle recover = new InvokeResponseHandle() {
      @Override
      public boolean handleException(InvokeProxyContext context) {
        // Claims only IllegalStateException, which is what the failing handle throws.
        return context.getException() instanceof IllegalStateException;
      }

      @Override
      public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
        context.setResult("recovered from " + context.getException().getMessage());
        // The exception is cleared before continuing; the test expects the proxy then to return
        // the result instead of throwing.
        context.setException(null);
        chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
      }
    };
    InvokeProxy handled = new InvokeProxyBuilder().addInvokeRequestFilter(failing).addInvokeResponseFilter(recover).build();
    assertThat(handled.invoke(new InvokeParams(new HashMap<>()))).isEqualTo("recovered from boom");
  }
}
