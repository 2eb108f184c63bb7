/*
 * Tests row filtering end to end. Before each test a rule for a fresh list keeps role R1 and
 * excludes interface_url, and rows for R1 and R2 are written to interface_auth_role under a marker
 * URL. Work runs through as(), which sets a user with one role, the tenant default and a
 * transaction, and clears them afterwards. Around the work the list code is set on
 * MarsAuthorityContextHolder and cleared in finally. Results with and without a list code are
 * compared for native SQL, a subquery, the request filter, a data view and Elasticsearch searches.
 * After each test the rule and the marker rows are removed.
 */
package com.torvevio.nebula.venus.mars;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.service.es.ElasticsearchQueryService;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.europa.local.controller.ExecutionController;
import com.torvevio.nebula.mars.local.filter.MarsAuthorityRequestFilter;
import com.torvevio.nebula.mars.local.init.ValidateRegisterInitProcessEnvironmentService;
import com.torvevio.nebula.mars.sdk.config.MarsAuthorityProperties;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContextHolder;
import com.torvevio.nebula.monitor.local.entity.AuthInterfaceRole;
import com.torvevio.nebula.monitor.local.repository.AuthInterfaceRoleRepository;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.xcontent.XContentType;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Row filtering: while a request carries the code of a list, SQL (through the program's JpaStatementInspector)
 * and Elasticsearch searches (through ElasticsearchQueryService) are cut to the data-authority rules of the list
 * that apply to the current user. The rule of these tests keeps the rows whose role_code is R1 (the role
 * registers of rbac) and excludes the field interface_url; its rows are those of the table interface_auth_role.
 */
class MarsRowFilterJobTest extends VenusTestBase {

  /**
   * Every row these tests write carries this URL, so those rows can be found and removed without
   * touching any other row.
   */
  private static final String MARKER = "/mars/row-filter-test";

  @Autowired
  private AuthInterfaceRoleRepository authInterfaceRoleRepository;
  @Autowired
  private EntityManager entityManager;
  @Autowired
  private PlatformTransactionManager transactionManager;
  @Autowired
  private ElasticsearchQueryService elasticsearchQueryService;
  @Autowired
  private RestHighLevelClient restHighLevelClient;
  @Autowired
  private MarsAuthorityRequestFilter marsAuthorityRequestFilter;
  /**
   * Changed by a test and restored in finally, because the bean is shared by the whole context.
   */
  @Autowired
  private MarsAuthorityProperties marsAuthorityProperties;
  @Autowired
  private ValidateRegisterInitProcessEnvironmentService validateRegisterInitProcessEnvironmentService;
  @Autowired
  private ExecutionController executionController;
  /**
   * Its independency roles are swapped by a test and restored in finally.
   */
  @Autowired
  private SimpleSecurityProperties simpleSecurityProperties;

  /**
   * Set fresh for each test in ruleAndRows, and read by the tests and by clean.
   */
  private String list;
  private String code;

  @BeforeEach
  void ruleAndRows() {
    list = "rows" + System.nanoTime();
    code = "rule" + System.nanoTime();
    // The rule excludes interface_url; the detail below makes it select the rows of role R1
    // through the role register.
    Map<String, Object> rule = MarsAuthorityJobTest.rule(null, code, list, "role R1 only", "interface_url");
    Map<String, Object> detail = new HashMap<>();
    detail.put("selectModeGroupCode", "role_group");
    detail.put("selectModeKey", "roleAuthorityRegisterForSelectValues");
    // The values are the role codes whose rows are kept.
    detail.put("selectModeValues", Collections.singletonList("R1"));
    rule.put("marsSelectDetails", Collections.singletonList(detail));
    Map<?, ?> created = restTemplate.postForObject("/v1/mars/authority", rule, Map.class);
    assertEquals("E0", created.get("responseCode"), String.valueOf(created));
    // Marker rows left by a failed run are removed first, so every test starts from exactly R1 and
    // R2.
    authInterfaceRoleRepository.deleteAll(authInterfaceRoleRepository.findAll().stream()
        .filter(row -> MARKER.equals(row.getInterfaceUrl())).collect(Collectors.toList()));
    for (String role : new String[] {"R1", "R2"}) {
      AuthInterfaceRole row = new AuthInterfaceRole();
      // Tenant default matches the tenant that as() sets.
      row.setTenantCode("default");
      row.setRoleCode(role);
      row.setInterfaceUrl(MARKER);
      row.setRequestMethod("GET");
      authInterfaceRoleRepository.save(row);
    }
  }

  @AfterEach
  void clean() {
    // Removing the rule and the marker rows after each test lets the next test start from its own
    // rule alone.
    restTemplate.delete("/v1/mars/authority/deleteByCode?code=" + code);
    authInterfaceRoleRepository.deleteAll(authInterfaceRoleRepository.findAll().stream()
        .filter(row -> MARKER.equals(row.getInterfaceUrl())).collect(Collectors.toList()));
  }

  /** Runs the work as a user with the given role, within the tenant default and a transaction. */
  private <T> T as(String role, Callable<T> work) throws Exception {
    UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("u-" + role, null,
        AuthorityUtils.createAuthorityList(role));
    // The details carry the same name, the tenant default and the one role.
    user.setDetails(new VenusUserIdentity("u-" + role, "default", new String[] {role}));
    SecurityContextHolder.getContext().setAuthentication(user);
    TenantContextHolder.setTenantInfo(new SimpleTenantInfo("default"));
    try {
      // The native queries need a transaction; checked exceptions of the work are wrapped because
      // the callback cannot throw them.
      return new TransactionTemplate(transactionManager).execute(status -> {
        try {
          return work.call();
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
    } finally {
      // Cleared in finally so the user and the tenant of one call don't leak into the next call on
      // the same thread.
      SecurityContextHolder.clearContext();
      TenantContextHolder.clean();
    }
  }

  /**
   * Returns the role codes of the marker rows, sorted, as [R1, R2] or a part of it; any cutting is
   * applied to this native SQL.
   */
  private List<?> roleRows() {
    return entityManager.createNativeQuery("select r.role_code from interface_auth_role r where r.interface_url = :marker order by r.role_code")
        .setParameter("marker", MARKER).getResultList();
  }

  private List<?> roleRowsOfList(String role, String listCode) throws Exception {
    return as(role, () -> {
      // The list code switches cutting on; it is cleared in finally so that later work isn't cut.
      MarsAuthorityContextHolder.getContext().setListCode(listCode);
      try {
        return roleRows();
      } finally {
        MarsAuthorityContextHolder.clearContext();
      }
    });
  }

  @Test
  void queriesOfAListAreCutToTheRulesOfTheUser() throws Exception {
    // Without a list code nothing is cut.
    assertEquals(Arrays.asList("R1", "R2"), roleRowsOfList("CLERK", null));
    assertEquals(Arrays.asList("R1"), roleRowsOfList("CLERK", list));
    // the roles of rbac.ignore-method-check-roles see everything
    assertEquals(Arrays.asList("R1", "R2"), roleRowsOfList("ADMIN", list));

    // with no effective rule the list is not cut, unless it is one of mars.nodata
    restTemplate.postForObject("/v1/mars/authority/invalid?code=" + code, null, Map.class);
    assertEquals(Arrays.asList("R1", "R2"), roleRowsOfList("CLERK", list));
    String[] nodata = marsAuthorityProperties.getNodata();
    // nodata is swapped for this list alone and restored in finally.
    marsAuthorityProperties.setNodata(new String[] {list});
    try {
      // With no effective rule, a list named in nodata yields no rows at all.
      assertEquals(Collections.emptyList(), roleRowsOfList("CLERK", list));
    } finally {
      marsAuthorityProperties.setNodata(nodata);
    }
  }

  @Test
  void aQueryReadingASubqueryIsCutInsideItThoughTheOuterQueryHasAWhere() throws Exception {
    List<?> rows = as("CLERK", () -> {
      MarsAuthorityContextHolder.getContext().setListCode(list);
      try {
        // The outer where reads the derived table; the R1 condition has to go inside the subquery,
        // where role_code is read from interface_auth_role.
        return entityManager.createNativeQuery("select t.role_code from (select r.role_code, r.interface_url from interface_auth_role r) t"
            + " where t.interface_url = :marker order by t.role_code").setParameter("marker", MARKER).getResultList();
      } finally {
        MarsAuthorityContextHolder.clearContext();
      }
    });
    assertEquals(Arrays.asList("R1"), rows);
  }

  @Test
  void theRequestFilterSetsTheListCodeAndNamesTheExcludedFields() throws Exception {
    // a query of the list by a user the rule applies to (the fixed identity with the role CLERK, on a URL that no
    // competence binds to a role): the answer names the excluded fields
    String path = "/v1/competences/buttons/findByConditions";
    HttpHeaders headers = new HttpHeaders();
    headers.set("MARS_LIST_CODE", list);
    String[] roles = simpleSecurityProperties.getIndependencyRoles();
    // CLERK is made the fixed role for requests, and the old roles are restored in finally.
    simpleSecurityProperties.setIndependencyRoles(new String[] {"CLERK"});
    try {
      ResponseEntity<Map> answer = restTemplate.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class);
      assertEquals("E0", answer.getBody().get("responseCode"), String.valueOf(answer.getBody()));
      // The excluded field comes back in this response header.
      assertEquals("interface_url", answer.getHeaders().getFirst("MARS_AUTHORITY_EXCLUDED_FIELD"));
    } finally {
      simpleSecurityProperties.setIndependencyRoles(roles);
    }

    // the calls of mars itself are not cut
    List<Object> seen = new ArrayList<>();
    // A mock request keeps its servlet path empty unless it is set, so the mars path is set on it
    // explicitly.
    MockHttpServletRequest own = new MockHttpServletRequest("GET", "/v1/mars/authority/findByCode");
    own.setServletPath("/v1/mars/authority/findByCode");
    own.addHeader("MARS_LIST_CODE", list);
    as("CLERK", () -> {
      // The chain runs roleRows inside the filter with the list code header set, and it sees both
      // rows.
      marsAuthorityRequestFilter.doFilter(own, new MockHttpServletResponse(), (req, res) -> seen.addAll(roleRows()));
      return null;
    });
    assertEquals(Arrays.asList("R1", "R2"), seen);
  }

  @Test
  void dataViewsOfTheListAreCut() throws Exception {
    // a data view of the program's own data source, listed under the list code of the rule
    JSONObject view = JSON.parseObject("{'code':'" + list + "','name':'角色接口','subSystem':'mars','sourceType':'database',"
        + "'view':{'souceType':'enclosure_database','name':'角色接口','sourceSql':'select r.role_code, r.interface_url from interface_auth_role r',"
        + "'databaseViewParameterConditions':[{'paramName':'marker','conditionName':'接口','valueType':'java.lang.String',"
        + "'valueBindType':'Input_String','targetAlias':'r','targetFieldName':'interface_url','targetOpType':'='}]}}");
    Map<?, ?> created = restTemplate.postForObject("/v1/europa/europaInfos", view, Map.class);
    assertEquals("E0", created.get("responseCode"), String.valueOf(created));
    try {
      Callable<List<String>> execute = () -> {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/v1/europa/execution/execution");
        request.setParameter("marker", MARKER);
        // The controller is called directly with page 0, size 10 and the view code, and its answer
        // is serialised and parsed again to read it as JSON.
        JSONObject answer = JSON.parseObject(JSON.toJSONString(executionController.execution(request, PageRequest.of(0, 10), list)));
        assertEquals("E0", answer.getString("responseCode"), answer.getString("errorMsg"));
        return answer.getJSONObject("data").getJSONObject("executeContent").getJSONArray("results").stream()
            .map(row -> ((JSONObject) row).getString("role_code")).sorted().collect(Collectors.toList());
      };
      // Without a list code the view returns both rows.
      assertEquals(Arrays.asList("R1", "R2"), as("CLERK", execute));
      // With the list code set, the same execution keeps R1 alone.
      assertEquals(Arrays.asList("R1"), as("CLERK", () -> {
        MarsAuthorityContextHolder.getContext().setListCode(list);
        try {
          return execute.call();
        } finally {
          MarsAuthorityContextHolder.clearContext();
        }
      }));
    } finally {
      // The view is deleted in finally, whatever the assertions did.
      restTemplate.postForObject("/v1/europa/europaInfos/delete?id=" + ((Map<?, ?>) created.get("data")).get("id"), null, Map.class);
    }
  }

  @Test
  void searchesOfAListAreCutToo() throws Exception {
    String index = "mars_row_filter_test";
    // The index is created only when absent and kept across runs; documents a and b are
    // overwritten by id each time.
    if (!restHighLevelClient.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)) {
      restHighLevelClient.indices().create(new CreateIndexRequest(index).mapping(
          "{\"properties\":{\"role_code\":{\"type\":\"keyword\"},\"name\":{\"type\":\"keyword\"}}}", XContentType.JSON), RequestOptions.DEFAULT);
    }
    // IMMEDIATE refresh makes the documents searchable before the searches below.
    BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
    bulk.add(new IndexRequest(index).id("a").source(XContentType.JSON, "role_code", "R1", "name", "a"));
    bulk.add(new IndexRequest(index).id("b").source(XContentType.JSON, "role_code", "R2", "name", "b"));
    restHighLevelClient.bulk(bulk, RequestOptions.DEFAULT);
    // Searches go through ElasticsearchQueryService, whose searches are the ones cut.
    Callable<List<String>> searchB = () -> Arrays.stream(elasticsearchQueryService.queryWithRequest(
            new SearchRequest(index).source(new SearchSourceBuilder().query(QueryBuilders.termQuery("name", "b")).size(10)))
        .getHits().getHits()).map(SearchHit::getId).sorted().collect(Collectors.toList());
    Callable<List<String>> searchAll = () -> Arrays.stream(elasticsearchQueryService.queryWithRequest(
            new SearchRequest(index).source(new SearchSourceBuilder().size(10)))
        .getHits().getHits()).map(SearchHit::getId).sorted().collect(Collectors.toList());

    // Without a list code nothing is cut, so all documents come back.
    assertEquals(Arrays.asList("a", "b"), as("CLERK", searchAll));
    assertEquals(Arrays.asList("b"), as("CLERK", searchB));
    List<?> cut = as("CLERK", () -> {
      MarsAuthorityContextHolder.getContext().setListCode(list);
      try {
        // the rule is added to the query of the search, which is kept
        return Arrays.asList(searchAll.call(), searchB.call());
      } finally {
        MarsAuthorityContextHolder.clearContext();
      }
    });
    // With the list code, searchAll keeps a (R1) alone, and searchB finds nothing because b has
    // role R2 and must meet both conditions.
    assertEquals(Arrays.asList(Arrays.asList("a"), Collections.emptyList()), cut);
  }

  @Test
  void theRegistersOfTheProgramPassTheStartupCheck() {
    // The program's registers must pass the check that runs at startup for the app code default.
    assertDoesNotThrow(() -> validateRegisterInitProcessEnvironmentService.initForAppCode("default"));
  }
}
