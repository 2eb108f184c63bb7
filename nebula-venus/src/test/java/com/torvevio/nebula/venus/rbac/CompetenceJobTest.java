package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.local.service.CompetenceService;
import com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;

/**
 * Job: manage competences (menus and their resources) - create, update, enable/disable, delete,
 * tree and condition queries; the cache answers findCacheByCompetenceCode and is refreshed over
 * Redis when asked to after a change.
 */
class CompetenceJobTest extends RbacTestSupport {

  @Autowired
  private CompetenceVoService competenceVoService;
  @Autowired
  private CompetenceService competenceService;
  @Autowired
  private CompetenceCacheService competenceCacheService;
  @Autowired
  private CompetenceCacheVoService competenceCacheVoService;

  @Test
  void manageCompetenceTree() {
    String root = unique("M");
    String child = unique("C");
    competenceVoService.create(competenceJson(root, null, 1, "", ""));
    CompetenceVo created = competenceVoService.create(competenceJson(child, root, 1, "/r/" + child, "GET"));

    JSONObject update = competenceJson(child, root, 1, "/r/" + child, "GET");
    update.put("id", created.getId());
    update.put("comment", "renamed-" + child);
    competenceVoService.update(update);

    // tree: the child hangs under its root
    Set<CompetenceVo> roots = competenceVoService.findByViewItemAndRoleCodesAndStatus(true, TENANT, new String[] {"ADMIN"}, 1, null);
    CompetenceVo rootVo = roots.stream().filter(item -> root.equals(item.getCode())).findFirst().orElse(null);
    assertNotNull(rootVo);
    assertEquals("renamed-" + child, rootVo.getChildren().get(0).getComment());

    // condition query (GET /v1/competences/competences/findByConditions)
    CompetenceDto conditions = new CompetenceDto();
    conditions.setCodeOrComment("renamed-" + child);
    conditions.setViewItem(true);
    assertEquals(1, competenceService.findByConditions(conditions, PageRequest.of(0, 10)).getTotalElements());

    // disabling the root disables the child
    competenceVoService.updateStatus(root, false);
    assertEquals(0, competenceVoService.findByCompetenceCode(child).getTstatus());
    competenceVoService.updateStatus(root, true);
    assertEquals(1, competenceVoService.findByCompetenceCode(child).getTstatus());

    // a competence with children is not deleted
    assertThrows(IllegalArgumentException.class, () -> competenceVoService.deleteByCode(root));
    competenceVoService.deleteByCode(child);
    competenceVoService.deleteByCode(root);
    assertNull(competenceVoService.findByCompetenceCode(root));
  }

  @Test
  void createRejectsUsedCodeAndUnknownParent() {
    String code = unique("D");
    competenceVoService.create(competenceJson(code, null, 1, "", ""));
    assertThrows(IllegalArgumentException.class, () -> competenceVoService.create(competenceJson(code, null, 1, "", "")));
    assertThrows(NullPointerException.class, () -> competenceVoService.create(competenceJson(unique("D"), unique("NONE"), 1, "", "")));
    competenceVoService.deleteByCode(code);
  }

  @Test
  void cacheAnswersByCodeAndIsRefreshedOnNotify() throws InterruptedException {
    String first = unique("A");
    competenceVoService.create(competenceJson(first, null, 1, "", ""));
    competenceCacheService.notifyCacheRefresh(TENANT);
    assertNotNull(await(() -> competenceCacheService.findCacheByCompetenceCode(first)));

    // a competence created after the load is not in the cache until the refresh message arrives
    String second = unique("B");
    competenceVoService.create(competenceJson(second, first, 1, "", ""));
    assertNull(competenceCacheService.findCacheByCompetenceCode(second));
    competenceCacheService.notifyCacheRefresh(TENANT);
    CompetenceVo cached = await(() -> competenceCacheService.findCacheByCompetenceCode(second));
    assertNotNull(cached);
    assertTrue(cached.getParentCodeAllComment().startsWith("c-" + first));
    assertEquals("c-" + second, competenceCacheVoService.findCacheByCompetenceCode(second).getComment());

    competenceVoService.deleteByCode(second);
    competenceVoService.deleteByCode(first);
  }
}
