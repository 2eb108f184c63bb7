/*
 * Tests the photo wall: a code is registered with a document structure, files are uploaded and put
 * up under a bill, searched through Elasticsearch, re-put and dismissed. post() fails the test
 * unless the answer's success flag is true, and search() reads the data page of the wall of CODE.
 * Each test derives its own code from CODE, so the tests of one run don't share a structure. One
 * test holds a Redis mutex keyed on a code and expects registration of that code to be refused.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.service.redis.RedisMutexService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Photo wall: document structures registered at /v1/venus/photoWallRegisters, bills put up,
 * re-put, dismissed and searched at /v1/venus/photoWallDocuments, indexed in Elasticsearch.
 */
class PhotoWallJobTest extends FilesTestSupport {

  /** a code of its own each run: the structure of a registered code stays in the database */
  private static final String CODE = "visits" + System.currentTimeMillis();

  /**
   * Used by the lock test to hold the per-code key from outside any request.
   */
  @Autowired
  private RedisMutexService redisMutexService;

  /**
   * The whole answer becomes the failure message; uriVariables fill the {placeholders} in path in
   * order.
   */
  private JSONObject post(String path, Object body, Object... uriVariables) {
    JSONObject result = restTemplate.postForObject(url(path), body, JSONObject.class, uriVariables);
    assertTrue(result.getBooleanValue("success"), result.toJSONString());
    return result;
  }

  /**
   * The data part of the answer is null once the bill has nothing on the wall, as the dismiss
   * check relies on.
   */
  private JSONObject search(String billCode, String content) {
    return restTemplate.getForObject(url("/v1/venus/photoWallDocuments/findByConditions?code=" + CODE + "&billCode={b}&content={c}"),
        JSONObject.class, billCode, content).getJSONObject("data");
  }

  @Test
  void registerUpReUpSearchAndDismiss() throws Exception {
    // The form below carries a remark entry under this field code; finding the bill by the word
    // shelf relies on this field being analysed text.
    String field = "remark";
    post("/v1/venus/photoWallRegisters", Map.of("code", CODE, "name", "store visits", "photoWallDocumentStructureFields",
        List.of(Map.of("fieldCode", field, "fieldClass", "java.lang.String", "fieldName", field, "analyzer", true, "esFieldType", "text"))));
    JSONObject structure = restTemplate.getForObject(url("/v1/venus/photoWallRegisters/findDetailsByCode?code=" + CODE), JSONObject.class)
        .getJSONObject("data");
    // The detail holds exactly the one field registered, under its code.
    assertEquals(1, structure.getJSONArray("photoWallDocumentStructureFields").size());
    assertEquals("remark", structure.getJSONArray("photoWallDocumentStructureFields").getJSONObject(0).getString("fieldCode"));

    String first = uploadOne("wall", "a.png", png(20, 20)).getString("id");
    String second = uploadOne("wall", "b.png", png(20, 20)).getString("id");
    // A fresh bill code keeps the counts of this run apart from bills left by earlier runs.
    String billCode = UUID.randomUUID().toString();
    Map<String, Object> form = Map.of("billCode", billCode, "createAccount", "admin", "modifyAccount", "admin", "remark", "spring shelf check");

    // fileCode names the id of an uploaded file to put up under the bill.
    post("/v1/venus/photoWallDocuments/up?fileCode={f}&code=" + CODE, form, first);
    // One file put up gives one document for the bill.
    assertEquals(1, search(billCode, null).getIntValue("totalElements"));

    // re-up replaces what the bill had on the wall
    post("/v1/venus/photoWallDocuments/reUp?fileCode={f}&fileCode={s}&code=" + CODE, form, first, second);
    // Two documents, not three: re-up with both files replaced the document the first file already
    // had.
    assertEquals(2, search(billCode, null).getIntValue("totalElements"));
    // shelf is one word of the remark spring shelf check, so both documents match on content too.
    assertEquals(2, search(billCode, "shelf").getIntValue("totalElements"));

    post("/v1/venus/photoWallDocuments/dismiss?code=" + CODE + "&billCode={b}", null, billCode);
    // Dismissing removes every document of the bill, so the search finds no data.
    assertNull(search(billCode, null));
  }

  @Test
  void dismissingABillKeepsAnotherBillThatSharesAWord() throws Exception {
    // A code of its own keeps this test's structure and documents apart from those of the first
    // test.
    String code = CODE + "b";
    post("/v1/venus/photoWallRegisters", Map.of("code", code, "name", "store visits", "photoWallDocumentStructureFields",
        List.of(Map.of("fieldCode", "remark", "fieldClass", "java.lang.String", "fieldName", "remark", "analyzer", true, "esFieldType", "text"))));
    String photo = uploadOne("wall", "c.png", png(20, 20)).getString("id");
    // Both bill codes below start with this word followed by a hyphen, so they share a word;
    // dismissing one must still leave the other.
    String word = UUID.randomUUID().toString().replace("-", "");
    for (String billCode : List.of(word + "-a", word + "-b")) {
      post("/v1/venus/photoWallDocuments/up?fileCode={f}&code=" + code, Map.of("billCode", billCode, "createAccount", "admin", "modifyAccount", "admin"), photo);
    }
    post("/v1/venus/photoWallDocuments/dismiss?code=" + code + "&billCode={b}", null, word + "-a");
    JSONObject left = restTemplate.getForObject(url("/v1/venus/photoWallDocuments/findByConditions?code=" + code + "&billCode={b}"),
        JSONObject.class, word + "-b").getJSONObject("data");
    // The bill that was not dismissed keeps its one document.
    assertEquals(1, left.getIntValue("totalElements"));
  }

  @Test
  void aStructureThatIsBeingSavedElsewhereIsRefusedNotDropped() {
    String code = CODE + "c";
    // The key is the code after a fixed prefix; holding it makes registration of this code meet a
    // lock that is already taken.
    String lock = "photo_wall_es_prefix_" + code;
    redisMutexService.lock(lock);
    try {
      JSONObject result = restTemplate.postForObject(url("/v1/venus/photoWallRegisters"), Map.of("code", code, "name", "store visits",
          "photoWallDocumentStructureFields", List.of(Map.of("fieldCode", "remark", "fieldClass", "java.lang.String", "fieldName", "remark",
              "analyzer", true, "esFieldType", "text"))), JSONObject.class);
      // Registration is refused while the lock is held.
      assertFalse(result.getBooleanValue("success"), result.toJSONString());
    } finally {
      // Unlocked in finally, so a failed assertion cannot leave the key held for later
      // registrations of the code.
      redisMutexService.unlock(lock);
    }
  }

  @Test
  void upRefusesFilesThatDoNotExist() {
    // missing is not the id of any uploaded file, so up must report failure.
    JSONObject result = restTemplate.postForObject(url("/v1/venus/photoWallDocuments/up?fileCode=missing&code=" + CODE),
        Map.of("billCode", "b", "createAccount", "admin", "modifyAccount", "admin"), JSONObject.class);
    assertTrue(!result.getBooleanValue("success"));
  }
}
