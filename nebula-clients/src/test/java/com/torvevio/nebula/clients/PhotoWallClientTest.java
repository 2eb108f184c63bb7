package com.torvevio.nebula.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.client.local.init.PhotoWallRegisterValidateInit;
import com.torvevio.nebula.venus.client.local.simple.vo.PhotoWallSimpleForm;
import com.torvevio.nebula.venus.client.sdk.service.PhotoWallService;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Jobs: at start the venus client checks the photo-wall types registered in its program (091's
 * sample) and saves their document structure in the servlet program; business code then puts a
 * bill's photos on the wall and takes them off through PhotoWallService.
 */
class PhotoWallClientTest extends ClientsTestBase {

  private static final String TYPE = "PhotoWallSimpleRegister";

  @Test
  void registeredTypeIsSavedAtStart() {
    JSONObject before = structure();
    bean(PhotoWallRegisterValidateInit.class).initForAppCode("default");

    JSONObject saved = structure();
    // each save makes the structure anew
    if (before != null) {
      assertNotEquals(before.getString("id"), saved.getString("id"));
    }
    JSONObject field = saved.getJSONArray("photoWallDocumentStructureFields").getJSONObject(0);
    assertEquals("description", field.getString("fieldCode"));
    assertEquals("text", field.getString("esFieldType"));
    assertEquals(String.class.getName(), field.getString("fieldClass"));
  }

  @Test
  void billPhotosGoUpAndAreDismissed() {
    bean(PhotoWallRegisterValidateInit.class).initForAppCode("default");
    String fileId = bean(FileHandleService.class)
        .fileUpload("clients", "admin", null, "photo.txt", "photo".getBytes(StandardCharsets.UTF_8), null).getId();
    PhotoWallSimpleForm form = new PhotoWallSimpleForm();
    form.setBillCode(unique("B"));
    form.setCreateAccount("admin");
    form.setModifyAccount("admin");
    form.setDescription("shop front");

    PhotoWallService photoWall = bean(PhotoWallService.class);
    photoWall.up(new String[] {fileId}, form);
    JSONObject page = documents(form.getBillCode());
    assertEquals(1, page.getIntValue("totalElements"));
    // the hit's source is the form, with the file
    JSONObject document = page.getJSONArray("content").getJSONObject(0).getJSONObject("sourceAsMap");
    assertEquals(fileId, document.getString("fileCode"));
    assertEquals("shop front", document.getString("description"));

    photoWall.dismiss(TYPE, form.getBillCode());
    assertNull(documents(form.getBillCode()));
  }

  private static JSONObject structure() {
    return get("/v1/venus/photoWallRegisters/findDetailsByCode?code={code}", TYPE).getJSONObject("data");
  }

  private static JSONObject documents(String billCode) {
    return get("/v1/venus/photoWallDocuments/findByConditions?code={code}&billCode={billCode}", TYPE, billCode).getJSONObject("data");
  }
}
