/*
 * Creates a competence through the servlet program's own HTTP endpoint, then reads it back through
 * the client context's CompetenceCacheVoService and checks that an unknown code gives null. The
 * tenant is set on the current thread before the lookups and cleared in the finally block, so no
 * later test on that thread inherits it.
 */
package com.torvevio.nebula.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import org.junit.jupiter.api.Test;

/**
 * Job: the competence client (CompetenceVoFeign behind the cached CompetenceCacheVoService) looks
 * competences up in the servlet program.
 */
class CompetenceClientTest extends ClientsTestBase {

  @Test
  void competenceComesFromTheServletProgram() {
    String code = unique("M");
    JSONObject competence = new JSONObject();
    competence.put("type", "default");
    competence.put("code", code);
    competence.put("comment", "c-" + code);
    competence.put("viewItem", 1);
    competence.put("resource", "");
    competence.put("methods", "");
    // Checking success here tells a refused create apart from a failing client lookup further
    // down.
    assertEquals(true, post("/v1/competences/competences", competence).getBoolean("success"));

    // The cached service needs a tenant on the current thread before any lookup.
    TenantContextHolder.setTenantInfo(new SimpleTenantInfo("default"));
    try {
      CompetenceCacheVoService competences = bean(CompetenceCacheVoService.class);
      CompetenceVo found = competences.findCacheByCompetenceCode(code);
      assertEquals("c-" + code, found.getComment());
      // a code the program does not know
      assertNull(competences.findCacheByCompetenceCode(unique("X")));
    } finally {
      TenantContextHolder.clean();
    }
  }
}
