/*
 * Drives the venus client's photo-wall path against the servlet program with the TestPhotoWallType
 * register. Each test first runs the register check for app code "default", which sends the
 * registered structure to the servlet program. The tests read saved structures and documents back
 * through the program's own GET endpoints rather than through the client. The second test uploads
 * a file, puts it on the wall for a fresh bill code, checks the single stored document and then
 * dismisses it.
 */
package com.torvevio.nebula.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.client.local.init.PhotoWallRegisterValidateInit;
import com.torvevio.nebula.venus.client.sdk.service.PhotoWallService;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Jobs: at start the venus client checks the photo-wall types registered in its program and saves
 * their document structures in the servlet program; business code then puts a bill's photos on the
 * wall and takes them off through PhotoWallService.
 */
class PhotoWallClientTest extends ClientsTestBase {

  private static final String TYPE = TestPhotoWallType.CODE;

  @Test
  void registeredTypeIsSavedAtStart() {
    // Both tests call this, so neither depends on the other having run first.
    bean(PhotoWallRegisterValidateInit.class).initForAppCode("default");

    // The form's one annotated field, remark of type TEXT, is expected as the first structure
    // field, together with its Java class name.
    JSONObject field = structure().getJSONArray("photoWallDocumentStructureFields").getJSONObject(0);
    assertEquals("remark", field.getString("fieldCode"));
    assertEquals("text", field.getString("esFieldType"));
    assertEquals(String.class.getName(), field.getString("fieldClass"));
  }

  @Test
  void billPhotosGoUpAndAreDismissed() {
    bean(PhotoWallRegisterValidateInit.class).initForAppCode("default");
    String fileId = bean(FileHandleService.class)
        .fileUpload("clients", "admin", null, "photo.txt", "photo".getBytes(StandardCharsets.UTF_8), null).getId();
    TestPhotoWallType.VisitForm form = new TestPhotoWallType.VisitForm();
    form.setBillCode(unique("B"));
    form.setCreateAccount("admin");
    form.setModifyAccount("admin");
    form.setRemark("shop front");

    PhotoWallService photoWall = bean(PhotoWallService.class);
    photoWall.up(new String[] {fileId}, form);
    JSONObject page = documents(form.getBillCode());
    assertEquals(1, page.getIntValue("totalElements"));
    // the hit's source is the form, with the file
    JSONObject document = page.getJSONArray("content").getJSONObject(0).getJSONObject("sourceAsMap");
    assertEquals(fileId, document.getString("fileCode"));
    assertEquals("shop front", document.getString("remark"));

    photoWall.dismiss(TYPE, form.getBillCode());
    // After dismissal the program's query returns no data at all for the bill, not an empty page.
    assertNull(documents(form.getBillCode()));
  }

  private static JSONObject structure() {
    return get("/v1/venus/photoWallRegisters/findDetailsByCode?code={code}", TYPE).getJSONObject("data");
  }

  private static JSONObject documents(String billCode) {
    return get("/v1/venus/photoWallDocuments/findByConditions?code={code}&billCode={billCode}", TYPE, billCode).getJSONObject("data");
  }
}
