/*
 * Tests the /v1/table/form endpoint end to end. POST, PATCH and GET are sent for FormModel, and
 * the "operate" value in each reply shows that the SAVE, UPDATE or PROVIDE_DATA register from
 * FormOperateFixtures answered. The model check's record is read through the shared CHECKED_TITLES
 * list. Two more cases check refusals: a class with no register, and a form missing its required
 * title.
 */
package com.torvevio.nebula.venus.table;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.biz.nebula.table.ScannedModel;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.table.FormOperateFixtures.FormModel;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

class TableFormTest extends VenusTestBase {

  private JSONObject call(HttpMethod method, String path, Object body) {
    // The body is read as a String and parsed with fastjson, so the same helper works for success
    // and error replies and for a null body on GET.
    return JSON.parseObject(restTemplate.exchange(path, method, new HttpEntity<>(body), String.class).getBody());
  }

  /**
   * "original" holds the fully qualified model class name, and "data" holds the field values.
   */
  private JSONObject form(String original, String title) {
    JSONObject data = new JSONObject();
    data.put("title", title);
    JSONObject form = new JSONObject();
    form.put("original", original);
    form.put("data", data);
    return form;
  }

  @Test
  void saveUpdateAndProvideDataGoThroughTheModelsRegisters() {
    // A random title keeps the CHECKED_TITLES assertion specific to this run, since that list is
    // never cleared.
    String title = UUID.randomUUID().toString();
    JSONObject saved = call(HttpMethod.POST, "/v1/table/form", form(FormModel.class.getName(), title));
    assertThat(saved.getJSONObject("data")).containsEntry("title", title).containsEntry("operate", "SAVE");
    // the program's dispatcher servlet read the body into the model and checked it before the controller read it again
    assertThat(FormOperateFixtures.CHECKED_TITLES).contains(title);

    JSONObject updated = call(HttpMethod.PATCH, "/v1/table/form", form(FormModel.class.getName(), title + "-2"));
    assertThat(updated.getJSONObject("data")).containsEntry("title", title + "-2").containsEntry("operate", "UPDATE");

    // GET sends the class name and fields as query parameters, because this exchange has no body.
    JSONObject provided = call(HttpMethod.GET, "/v1/table/form?className=" + FormModel.class.getName() + "&title=" + title, null);
    assertThat(provided.getJSONObject("data")).containsEntry("title", title).containsEntry("operate", "PROVIDE_DATA");
  }

  @Test
  void aModelWithoutARegisterIsRefused() {
    // ScannedModel has no form register, so the engine refuses it with its fixed message instead
    // of running an operation.
    JSONObject refused = call(HttpMethod.POST, "/v1/table/form", form(ScannedModel.class.getName(), "x"));
    assertThat(refused.getBoolean("success")).isFalse();
    assertThat(refused.getString("errorMsg")).isEqualTo("未查询到相关策略器，请检查！");
  }

  @Test
  void aFormWithoutItsRequiredFieldIsRefused() {
    // An empty title together with a filled remark shows the refusal comes from the title's
    // STRING_NOT_NULL check and not from an empty data object.
    JSONObject form = form(FormModel.class.getName(), "");
    form.getJSONObject("data").put("remark", "no title");
    JSONObject refused = call(HttpMethod.POST, "/v1/table/form", form);
    assertThat(refused.getBoolean("success")).isFalse();
    assertThat(refused.getString("errorMsg")).isEqualTo("页面引擎字符串非空校验：[title]不能为空！");
  }
}
