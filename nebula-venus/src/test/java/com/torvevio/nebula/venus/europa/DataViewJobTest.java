/*
 * Exercises the europa REST endpoints end to end over one shared fixture: a class-wide setup
 * builds the test databases, registers the data source eur_ds and two views over its eur_orders
 * table, and each test then calls the running application through restTemplate. Requests go
 * through call, which parses any response body as JSON, or through ok, which also requires the
 * response code E0. The expected ids, counts and sums are worked out from the five fixed rows that
 * EuropaTestDatabases loads. Leftover views, templates and data sources from an earlier run are
 * deleted before they are created again.
 */
package com.torvevio.nebula.venus.europa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseSourceService;
import com.torvevio.nebula.venus.VenusTestBase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Data sources and data views of the europa controllers: a MariaDB data source, a data view made
 * from SQL over it, its metadata, its execution with parameters, ordering and paging, its external
 * field, and the personalisation templates of the view.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DataViewJobTest extends VenusTestBase {

  /**
   * Code of the main view, which the setup registers with a metadata condition, two dynamic
   * conditions, one order and one external field.
   */
  private static final String VIEW = "eur_orders_view";

  /**
   * :minAmount is a named parameter, so preExecution lists it as a parameter and the view binds it
   * as a nullable metadata condition.
   */
  private static final String SQL = "select o.id, o.customer, o.amount, o.created from eur_orders o where o.amount > :minAmount";

  /** a view whose SQL selects one column */
  private static final String ID_VIEW = "eur_order_ids_view";

  /**
   * Direct SQL access, used to prepare the test databases and to delete leftover rows without
   * going through the API.
   */
  @Autowired
  private JdbcTemplate jdbcTemplate;
  /**
   * Supplies spring.datasource.url, from which EuropaTestDatabases takes the server host and port.
   */
  @Autowired
  private Environment environment;
  /**
   * Called directly to check that the pool of a registered data source is cached.
   */
  @Autowired
  private DatabaseSourceService databaseSourceService;

  /**
   * Set in the setup; dataSource reads its host and port, so it must exist before any data source
   * payload is built.
   */
  private EuropaTestDatabases databases;

  /**
   * Parses the body whatever the HTTP status; uriVariables fill {name} placeholders in the URL, so
   * JSON text with braces and quotes can travel as a query value that RestTemplate expands and
   * encodes instead of reading it as part of the template.
   */
  private JSONObject call(HttpMethod method, String url, Object body, Object... uriVariables) {
    return JSON.parseObject(restTemplate.exchange(url, method, new HttpEntity<>(body), String.class, uriVariables).getBody());
  }

  /**
   * Fails the test unless responseCode is E0, showing errorMsg as the failure message, and returns
   * the parsed body for further checks.
   */
  private JSONObject ok(HttpMethod method, String url, Object body, Object... uriVariables) {
    JSONObject result = call(method, url, body, uriVariables);
    assertEquals("E0", result.getString("responseCode"), result.getString("errorMsg"));
    return result;
  }

  /**
   * Runs once before all tests; the PER_CLASS lifecycle lets this non-static method use the
   * injected fields. Order matters: the databases and user exist before the data source is
   * validated, and the data source exists before the views that name it.
   */
  @BeforeAll
  void registerDataSourceAndView() {
    databases = new EuropaTestDatabases(jdbcTemplate, environment);
    databases.prepare();
    // In LIKE, \_ matches a literal underscore, so only templates whose code begins with eur_ are
    // removed, including eur_pt left by an earlier run.
    jdbcTemplate.update("delete from engine_europa_pa_template_info where code like 'eur\\_%'");
    for (String code : new String[] {VIEW, ID_VIEW}) {
      // findByCode answers E0 with null data when no view has the code, so the delete runs only
      // for a leftover view.
      JSONObject old = ok(HttpMethod.GET, "/v1/europa/europaInfos/findByCode?code=" + code, null).getJSONObject("data");
      if (old != null) {
        ok(HttpMethod.POST, "/v1/europa/europaInfos/delete?id=" + old.getString("id"), null);
      }
    }
    // The old data source row is removed by SQL so the registration below starts with no record
    // for eur_ds.
    jdbcTemplate.update("delete from europa_databasesource where code = ?", "eur_ds");

    JSONObject dataSource = dataSource("eur_ds");
    // tstatus is set only here; dataSourceWithoutStatus covers a registration that leaves it out.
    dataSource.put("tstatus", 1);
    ok(HttpMethod.POST, "/v1/nebula/dataSources", dataSource);
    // Validation of the stored data source runs before any view uses it; if it fails, the whole
    // class stops here.
    ok(HttpMethod.POST, "/v1/nebula/dataSources/validate?databaseSourceCode=eur_ds", null);

    // minAmount is bound as a nullable BigDecimal input; customer compares o.customer by equality;
    // month compares o.created per month; amount sorts by o.amount; fieldA is filled by the
    // interceptor _europa_query_code_interceptor.
    ok(HttpMethod.POST, "/v1/europa/europaInfos", JSON.parseObject("{'code':'" + VIEW + "','name':'订单视图','subSystem':'eur',"
        + "'sourceType':'database','pageable':true,'view':{'souceType':'enclosure_database','datasouceCode':'eur_ds','name':'订单视图',"
        + "'sourceSql':'" + SQL + "',"
        + "'databaseViewMateDataConditions':[{'paramName':'minAmount','valueType':'java.math.BigDecimal','valueBindType':'Input_BigDecimal','nullable':true}],"
        + "'databaseViewParameterConditions':["
        + "{'paramName':'customer','conditionName':'客户','valueType':'java.lang.String','valueBindType':'Input_String','targetAlias':'o','targetFieldName':'customer','targetOpType':'='},"
        + "{'paramName':'month','conditionName':'月份','valueType':'java.util.Date','valueBindType':'Input_DateMonth','targetAlias':'o','targetFieldName':'created','targetOpType':'='}],"
        + "'databaseViewOrders':[{'paramName':'amount','targetAlias':'o','targetFieldName':'amount','defaultFieldName':false,'performanceRisk':false}],"
        + "'databaseViewExternalFields':[{'fieldName':'fieldA','fieldCnName':'扩展A','interceptorCode':'_europa_query_code_interceptor'}]}}"));
    // A second view that selects only o.id, has no conditions and can be sorted by id.
    ok(HttpMethod.POST, "/v1/europa/europaInfos", JSON.parseObject("{'code':'" + ID_VIEW + "','name':'订单编号','subSystem':'eur',"
        + "'sourceType':'database','pageable':true,'view':{'souceType':'enclosure_database','datasouceCode':'eur_ds','name':'订单编号',"
        + "'sourceSql':'select o.id from eur_orders o',"
        + "'databaseViewOrders':[{'paramName':'id','targetAlias':'o','targetFieldName':'id','defaultFieldName':false,'performanceRisk':false}]}}"));
  }

  /**
   * Builds the payload for a data source on the same server as the program's own database,
   * database nebula_eur_t1, signing in as the test user; tstatus is left for the caller.
   */
  private JSONObject dataSource(String code) {
    JSONObject dataSource = new JSONObject();
    dataSource.put("code", code);
    dataSource.put("type", "mysql");
    dataSource.put("address", databases.host());
    dataSource.put("port", databases.port());
    dataSource.put("dbName", "nebula_eur_t1");
    dataSource.put("userName", EuropaTestDatabases.USER);
    dataSource.put("password", EuropaTestDatabases.PASSWORD);
    dataSource.put("urlParams", "useSSL=false&allowPublicKeyRetrieval=true");
    return dataSource;
  }

  /**
   * Collects the id of each row in results in the order returned, so a test can compare the
   * ordering as a string such as [o4, o2].
   */
  private static List<String> ids(JSONObject content) {
    return content.getJSONArray("results").stream().map(row -> ((JSONObject) row).getString("id")).collect(Collectors.toList());
  }

  /**
   * The rows are o1 to o5 with amounts 10, 25, 40, 60 and 5; customer filters select o1, o2 and o4
   * as one customer's rows.
   */
  @Test
  void metadataAndExecutionWithParametersOrderingAndPaging() {
    // The data source code and SQL travel through the {content} variable; preExecution describes
    // the SQL without any view.
    JSONObject metaData = ok(HttpMethod.POST, "/v1/europa/preExecution/preExecution?sourceType=enclosure_database&content={content}",
        null, "{\"dataSourceCode\":\"eur_ds\",\"sql\":\"" + SQL + "\"}").getJSONObject("data");
    JSONArray fields = metaData.getJSONArray("metaDataFields");
    // Field names follow the order of the select list.
    assertEquals("[id, customer, amount, created]", fields.stream().map(f -> ((JSONObject) f).getString("fieldName")).collect(Collectors.toList()).toString());
    // The comment of the second field comes from the comment on the customer column in the table
    // definition.
    assertEquals("客户", fields.getJSONObject(1).getString("fieldComment"));
    assertEquals("minAmount", metaData.getJSONArray("parameters").getJSONObject(0).getString("parameterName"));

    // a dynamic condition, a bound metadata condition, the order asked for, page 0 of size 2
    JSONObject content = ok(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=" + VIEW
        + "&page=0&size=2&minAmount=20&customer=alice&sort=amount,desc", null).getJSONObject("data").getJSONObject("executeContent");
    // That customer's rows with amount above 20 are o2 (25) and o4 (60); descending amount puts o4
    // first, and both fit on one page of size 2.
    assertEquals("[o4, o2]", ids(content).toString());
    assertEquals(2, content.getIntValue("totalElements"));
    assertEquals(1, content.getIntValue("totalPages"));
    // the external field comes from its interceptor
    assertEquals("field_valueA_1", content.getJSONArray("results").getJSONObject(1).getString("fieldA"));

    // the second page; the nullable metadata condition without a value leaves the SQL
    content = ok(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=" + VIEW + "&page=1&size=2&sort=amount,asc", null)
        .getJSONObject("data").getJSONObject("executeContent");
    // All five rows in ascending amount are o5, o1, o2, o3, o4; page 1 of size 2 holds the third
    // and fourth, and five rows need ceil(5/2) = 3 pages.
    assertEquals("[o2, o3]", ids(content).toString());
    assertEquals(5, content.getIntValue("totalElements"));
    assertEquals(3, content.getIntValue("totalPages"));

    // the month binding compares through its field function DATE_FORMAT(o.created,'%Y-%m')
    content = ok(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=" + VIEW + "&page=0&size=5&month=2024-02&sort=amount,asc", null)
        .getJSONObject("data").getJSONObject("executeContent");
    // Only o2 (25) and o3 (40) were created in the month asked for, so ascending amount puts o2
    // first.
    assertEquals("[o2, o3]", ids(content).toString());

    // Without minAmount the customer's amounts are 10 + 25 + 60 = 95, returned as text with the
    // column's two decimals under a key made of the field and the statistic type.
    JSONObject statistic = ok(HttpMethod.POST, "/v1/europa/execution/executionStatistic?europaInfoCode=" + VIEW + "&customer=alice"
        + "&fieldStatisticInfo={info}", null, "{\"fieldTypes\":[{\"field\":\"amount\",\"statisticTypes\":[\"Summation\"]}]}").getJSONObject("data");
    assertEquals("95.00", statistic.getString("amountSummation"));
  }

  /**
   * The same metadata request is made first under the default tenant and then under eur_other, so
   * a result kept from the first call must not answer the second.
   */
  @Test
  void metadataOfOneTenantIsNotHandedToAnother() {
    String url = "/v1/europa/preExecution/preExecution?sourceType=enclosure_database&content={content}";
    String content = "{\"dataSourceCode\":\"eur_ds\",\"sql\":\"" + SQL + "\"}";
    // This first call succeeds under the default tenant and may leave a cached result.
    ok(HttpMethod.POST, url, null, content);
    // the tenant eur_other has no data source eur_ds
    HttpHeaders otherTenant = new HttpHeaders();
    // The tenant header carries the tenant code as Base64 of its UTF-8 bytes.
    otherTenant.set("tenant", Base64.getEncoder().encodeToString("eur_other".getBytes(StandardCharsets.UTF_8)));
    // Sent with exchange directly because call sends no headers.
    JSONObject answer = JSON.parseObject(restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(null, otherTenant), String.class, content).getBody());
    assertFalse(answer.getBooleanValue("success"));
  }

  @Test
  void personalizationTemplatesOfTheView() throws Exception {
    // mathedMapping maps the dimension account to a comma-separated list of accounts, and the
    // current user admin is one of them.
    JSONObject template = JSON.parseObject("{'code':'eur_pt','europaInfoCode':'" + VIEW + "','fileName':'orders.json',"
        + "'relativeLocal':'/templates','mathedMapping':{'account':'admin,bob'}}");
    ok(HttpMethod.POST, "/v1/europa/personalizations", template);
    // The id is read back by code because the update below must carry it.
    String id = ok(HttpMethod.GET, "/v1/europa/personalizations/findDetailsByCode?code=eur_pt", null).getJSONObject("data").getString("id");
    // the current user (admin) is one of the template's accounts
    assertEquals("eur_pt", ok(HttpMethod.GET, "/v1/europa/personalizations/findEffectiveByCurrentUser?europaInfoCode=" + VIEW, null)
        .getJSONObject("data").getString("code"));

    // The update reuses the create payload with the id and an account list that no longer holds
    // admin.
    template.put("id", id);
    template.put("mathedMapping", JSON.parseObject("{'account':'bob'}"));
    ok(HttpMethod.PATCH, "/v1/europa/personalizations", template);
    JSONArray templates = ok(HttpMethod.GET, "/v1/europa/personalizations/findDetailsByEuropaInfoCode?europaInfoCode=" + VIEW, null).getJSONArray("data");
    // The stored mapping shows the update at once; only the effective lookup can lag behind it.
    assertEquals("bob", templates.getJSONObject(0).getJSONObject("mathedMapping").getString("account"));
    // admin no longer matches: the view's own default template once the cache notice arrived
    String effective = null;
    // Polls at most 50 times with 100 ms pauses, about five seconds, until the effective template
    // falls back to default; a single check right after the update could still see eur_pt.
    for (int i = 0; i < 50 && !"default".equals(effective); i++) {
      Thread.sleep(100);
      effective = ok(HttpMethod.GET, "/v1/europa/personalizations/findEffectiveByCurrentUser?europaInfoCode=" + VIEW, null)
          .getJSONObject("data").getString("code");
    }
    assertEquals("default", effective);

    // a template needs a dimension some strategy knows
    template.put("code", "eur_pt2");
    // A new code with a dimension no strategy knows, so the create must fail with success false.
    template.put("mathedMapping", JSON.parseObject("{'unknown':'x'}"));
    assertFalse(call(HttpMethod.POST, "/v1/europa/personalizations", template).getBooleanValue("success"));
  }

  @Test
  void executionWithoutPageAndOfOneColumn() {
    // without page the first page comes
    JSONObject content = ok(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=" + VIEW + "&size=2&sort=amount,asc", null)
        .getJSONObject("data").getJSONObject("executeContent");
    // Ascending by amount with size 2 and no page gives the two smallest rows, o5 (5) and o1 (10).
    assertEquals("[o5, o1]", ids(content).toString());
    // A missing page parameter is read as page 0.
    assertEquals(0, content.getIntValue("pageNumber"));
    // the rows of a one-column SQL are plain values
    content = ok(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=" + ID_VIEW + "&page=0&size=2&sort=id,desc", null)
        .getJSONObject("data").getJSONObject("executeContent");
    // Ids sorted descending from o1 to o5 give o5 and then o4.
    assertEquals("[o5, o4]", ids(content).toString());
  }

  @Test
  void dataSourceWithoutStatus() {
    // Removes a leftover from an earlier run so the registration below starts with no record.
    jdbcTemplate.update("delete from europa_databasesource where code = ?", "eur_ds_ns");
    ok(HttpMethod.POST, "/v1/nebula/dataSources", dataSource("eur_ds_ns"));
    // A data source created without tstatus is read back through the current tenant with no status
    // filled in.
    assertNull(ok(HttpMethod.GET, "/v1/nebula/dataSources/findDetailsByCodeAndCurrentTenantCode?code=eur_ds_ns", null)
        .getJSONObject("data").get("tstatus"));
  }

  /**
   * assertSame holds only if cacheByCodeAndTenantCode returns the very same object on the second
   * call for eur_ds in tenant default.
   */
  @Test
  void executionErrorsEmptyResultsAndDataSourcePool() {
    // the pool of a registered data source is built once and then reused
    assertSame(databaseSourceService.cacheByCodeAndTenantCode("eur_ds", "default"), databaseSourceService.cacheByCodeAndTenantCode("eur_ds", "default"));
    // A code with no view answers with success false instead of a result.
    assertFalse(call(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=eur_none", null).getBooleanValue("success"));
    JSONObject content = ok(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=" + VIEW + "&page=0&size=5&customer=nobody", null)
        .getJSONObject("data").getJSONObject("executeContent");
    // A customer with no rows gives an empty page, not an error: empty is true and totalElements
    // is 0.
    assertTrue(content.getBooleanValue("empty"));
    assertEquals(0, content.getIntValue("totalElements"));
  }

  @Test
  void multiSelectStringBindingIsOfferedForStringParameters() {
    String url = "/v1/europa/parameterValueBindings/findByOutsideAndJavaClass?outside=true&javaClass=";
    // data is read as JSON text, and the quotes make the check match the whole name
    // Select_StringArray and not a part of a longer name.
    assertTrue(ok(HttpMethod.GET, url + "java.lang.String", null).getString("data").contains("\"Select_StringArray\""));
    // Date parameters are not offered this binding.
    assertFalse(ok(HttpMethod.GET, url + "java.util.Date", null).getString("data").contains("\"Select_StringArray\""));
  }
}
