/*
 * Tests the model lookups under /v1/table/model for ScannedModel, which the program registers when
 * it starts. The lookups are GET requests with a JSON condition in the body, so find uses the JDK
 * HttpClient, which can send a body with GET. The tests cover a lookup by class name, a lookup by
 * partial model name, a condition naming another service, and a condition with no systemName.
 */
package com.torvevio.nebula.venus.table;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.biz.nebula.table.ScannedModel;
import com.torvevio.nebula.venus.VenusTestBase;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class TableModelTest extends VenusTestBase {

  /**
   * Both lookups are GET requests with a JSON body (the condition), which the JDK's client sends.
   */
  private JSONObject find(String path, String systemName, String className, String modelName) throws IOException, InterruptedException {
    JSONObject condition = new JSONObject();
    condition.put("systemName", systemName);
    condition.put("className", className);
    condition.put("modelName", modelName);
    // getRootUri is the base URL of the running server, so the request reaches the same context as
    // the other tests.
    HttpRequest request = HttpRequest.newBuilder(URI.create(restTemplate.getRootUri() + "/v1/table/model/" + path))
        .header("Content-Type", "application/json")
        .method("GET", HttpRequest.BodyPublishers.ofString(condition.toJSONString()))
        .build();
    // A new client is made per call, and the reply is parsed whatever its status.
    return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
  }

  @Test
  void theModelScannedAtStartIsFoundThroughTheEventListener() throws Exception {
    JSONObject model = find("findByClassName", "crm-venus", ScannedModel.class.getName(), null).getJSONObject("data");
    assertThat(model.getString("name")).isEqualTo("scanned model");
    JSONArray fields = model.getJSONArray("fieldList");
    // Fields must come in this exact order, title then tags.
    assertThat(fields).extracting(field -> ((JSONObject) field).getString("code")).containsExactly("title", "tags");
    JSONObject tags = fields.getJSONObject(1);
    // For a List<String> field, className holds the element type and type the container, and
    // hasObj is false because String is not a nested model.
    assertThat(tags.getString("className")).isEqualTo("java.lang.String");
    assertThat(tags.getString("type")).isEqualTo("java.util.List");
    assertThat(tags.getBoolean("hasObj")).isFalse();

    // "scanned" only partly matches the model name "scanned model", so this lookup matches on part
    // of the name; results are keyed by class name.
    JSONArray byName = find("findByCondition", "crm-venus", null, "scanned").getJSONArray("data");
    assertThat(byName).extracting(found -> ((JSONObject) found).getString("key")).contains(ScannedModel.class.getName());
  }

  /** systemName names the service whose models are asked: this program answers for its context path only. */
  @Test
  void aConditionNamingAnotherServiceGetsNoModelOfThisProgram() throws Exception {
    // A service with no models still answers success, and its data is null rather than an empty
    // list.
    JSONObject answer = find("findByCondition", "no-such-service", null, "scanned");
    assertThat(answer.getBoolean("success")).isTrue();
    assertThat(answer.get("data")).isNull();
  }

  @Test
  void aConditionWithoutSystemNameIsRefused() throws Exception {
    // fastjson leaves null values out of toJSONString by default, so here the systemName key is
    // absent from the body, not sent as null.
    JSONObject refused = find("findByCondition", null, ScannedModel.class.getName(), null);
    assertThat(refused.getBoolean("success")).isFalse();
    assertThat(refused.getString("errorMsg")).isEqualTo("微服务名称不能为空!");
  }
}
