/*
 * Covers the ordinary file endpoints end to end. That means multipart and base64 upload into a
 * subsystem folder, lookup, download by id or path, renewal, deletion, search by expiry date and
 * refusal of unsafe input. Most checks compare the bytes on disk, located through storedFile, with
 * the bytes sent. Two tests switch the shared async setting on and turn it off again in finally,
 * since other tests in the same context expect synchronous writes. The last test calls the service
 * directly and so must set and clear the tenant itself.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Files /v1/venus/files: kept on local disk under the file root, described in MariaDB. */
class FileJobTest extends FilesTestSupport {

  @Autowired
  private FileHandleService fileHandleService;

  @Test
  void uploadDescribeDownloadRenewDelete() throws Exception {
    byte[] text = "hello venus".getBytes(StandardCharsets.UTF_8);
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    form.add("file", filePart("hello.txt", text));
    // effective is the number of days the file stays valid: one here, renewed later in the test.
    form.add("effective", "1");
    JSONObject result = postMultipart("/v1/venus/files/fileUpload/notes", form);
    assertTrue(result.getBooleanValue("success"), result.toJSONString());
    JSONObject file = result.getJSONArray("data").getJSONObject(0);
    String id = file.getString("id");
    File stored = storedFile(file);
    // The subsystem in the upload path, notes, becomes the first folder of relativeLocal.
    assertTrue(file.getString("relativeLocal").startsWith("/notes/"));
    assertArrayEquals(text, Files.readAllBytes(stored.toPath()));

    JSONObject found = json(restTemplate.getForEntity(url("/v1/venus/files/findById?id={id}"), String.class, id)).getJSONObject("data");
    assertEquals("hello.txt", found.getString("originalFileName"));
    assertEquals("txt", found.getString("prefix"));
    // "hello venus" is 11 bytes in UTF-8.
    assertEquals(11L, found.getLongValue("fileSize"));
    // the fullUrl opens the file (its head names server.port, which is 0 under the test's random port)
    assertArrayEquals(text, restTemplate.getForObject("http://127.0.0.1:" + port + URI.create(found.getString("fullUrl")).getPath(),
        byte[].class));

    assertArrayEquals(text, restTemplate.getForObject(url("/v1/venus/files/download/{id}.txt"), byte[].class, id));
    // The same bytes come back when asked for by relativeLocal and stored fileName instead of by
    // id.
    assertArrayEquals(text, restTemplate.getForObject(url("/v1/venus/files/download?relativeLocal={r}&fileName={f}"), byte[].class,
        file.getString("relativeLocal"), file.getString("fileName")));

    // renewal: valid for the configured default days from now instead of one day
    JSONObject renewed = json(restTemplate.exchange(url("/v1/venus/files/updateEffective?fileNanme={name}"), HttpMethod.PATCH, null, String.class,
        file.getString("relativeLocal") + "/" + file.getString("fileName")));
    // The renewal request passed the stored path, relativeLocal + "/" + fileName, as its fileNanme
    // parameter.
    assertTrue(renewed.getBooleanValue("success"), renewed.toJSONString());
    Calendar effective = Calendar.getInstance();
    effective.setTime(fileHandleService.findById(id).getEffectiveDate());
    // After renewal the year lies more than 50 years ahead, far beyond the one day set at upload.
    assertTrue(effective.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR) + 50);

    restTemplate.delete(url("/v1/venus/files/deleteFile?fileId={id}"), id);
    // Deleting removes both the file on disk and its record.
    assertFalse(stored.exists());
    assertNull(fileHandleService.findById(id));
  }

  /** A file valid for three days is found under the date it runs out on (a DATE column). */
  @Test
  void filesAreFoundByTheDateTheyRunOutOn() {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    form.add("file", filePart("due.txt", "due in three days".getBytes(StandardCharsets.UTF_8)));
    form.add("effective", "3");
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    // A relative path is enough here, because the test template resolves it against the program's
    // root URI.
    JSONObject uploaded = JSON.parseObject(restTemplate.postForObject("/v1/venus/files/fileUpload/notes", new HttpEntity<>(form, headers), String.class));
    String id = uploaded.getJSONArray("data").getJSONObject(0).getString("id");

    // LocalDate prints as yyyy-MM-dd; three days from today is the date a file with effective 3
    // runs out.
    JSONObject found = json(restTemplate.getForEntity("/v1/venus/files/findByEffectiveDate?date={date}", String.class, LocalDate.now().plusDays(3)));
    assertTrue(found.getJSONArray("data").stream().anyMatch(file -> id.equals(((JSONObject) file).getString("id"))), found.toJSONString());
  }

  @Test
  void typesNotAllowedAndPathsOutsideTheRootAreRefused() {
    // The .exe name is refused by its type.
    JSONObject refused = upload("notes", "tool.exe", new byte[] {1, 2, 3});
    assertFalse(refused.getBooleanValue("success"));

    // The base64 endpoint takes parallel arrays of names and contents; a .sh name is refused there
    // too.
    Map<String, Object> base64 = Map.of("creator", "admin", "fileNanmes", new String[] {"run.sh"},
        "base64Contents", new String[] {"ZWNobyBoaQ=="});
    JSONObject base64Refused = restTemplate.postForObject(url("/v1/venus/files/fileUploadBase64/notes"), base64, JSONObject.class);
    assertFalse(base64Refused.getBooleanValue("success"));

    // A path that climbs out with ../.. must be refused rather than deleting outside the file
    // root.
    JSONObject outside = json(restTemplate.exchange(url("/v1/venus/files/deleteFileByFileRename?relativePath={p}&fileRename={f}"),
        HttpMethod.DELETE, null, String.class, "/notes/../../etc", "passwd"));
    assertFalse(outside.getBooleanValue("success"));
  }

  /** With venus.async the content is written by FileAsyncHandler and served from the cache meanwhile. */
  @Test
  void asyncUploadsAreWrittenInTheBackground() throws Exception {
    // Changes the shared properties bean; the finally block restores it whatever the test's
    // outcome.
    venusProperties.setAsync(true);
    try {
      byte[] text = "written later".getBytes(StandardCharsets.UTF_8);
      JSONObject file = uploadOne("notes", "later.txt", text);
      // Downloads straight after upload, possibly before the file exists on disk.
      assertArrayEquals(text, restTemplate.getForObject(url("/v1/venus/files/download/{id}.txt"), byte[].class, file.getString("id")));
      File stored = storedFile(file);
      // Waits up to 50 × 100 ms, five seconds in all, for the background write.
      for (int tries = 0; tries < 50 && !stored.exists(); tries++) {
        Thread.sleep(100);
      }
      assertArrayEquals(text, Files.readAllBytes(stored.toPath()));
    } finally {
      venusProperties.setAsync(false);
    }
  }

  @Test
  void aDeletedAsyncUploadIsNoLongerServedFromTheCache() throws Exception {
    venusProperties.setAsync(true);
    try {
      JSONObject file = uploadOne("notes", "gone.txt", "soon gone".getBytes(StandardCharsets.UTF_8));
      File stored = storedFile(file);
      // Waits for the write to finish so that the delete finds the file on disk.
      for (int tries = 0; tries < 50 && !stored.exists(); tries++) {
        Thread.sleep(100);
      }
      restTemplate.delete(url("/v1/venus/files/deleteFile?fileId={id}"), file.getString("id"));
      // An empty array, not null, shows the content is gone from the cache as well as from disk.
      assertEquals(0, fileHandleService.findContentByFilePathAndFileRename(file.getString("relativeLocal"), file.getString("fileName")).length);
    } finally {
      venusProperties.setAsync(false);
    }
  }

  /** Scripts store their text through FileHandleService and read it back by path and name. */
  @Test
  void scriptsStoreAndReadTextThroughTheService() {
    // Outside an HTTP request no tenant is set, so the test sets one. Clearing it in finally keeps
    // it from carrying over to other tests on this thread.
    TenantContextHolder.setTenantInfo(new SimpleTenantInfo("default"));
    try {
      // The arguments are the subsystem, the creator, a null, the file name and the content.
      OrdinaryFileVo script = fileHandleService.fileUpload("script", "admin", null, "job.txt", "return 1".getBytes(StandardCharsets.UTF_8));
      byte[] read = fileHandleService.findContentByFilePathAndFileRename(script.getRelativeLocal(), script.getFileName());
      assertEquals("return 1", new String(read, StandardCharsets.UTF_8));
      fileHandleService.deleteFile(Collections.singletonList(script.getId()));
      // After deletion the lookup gives an empty array rather than throwing.
      assertEquals(0, fileHandleService.findContentByFilePathAndFileRename(script.getRelativeLocal(), script.getFileName()).length);
    } finally {
      TenantContextHolder.clean();
    }
  }
}
