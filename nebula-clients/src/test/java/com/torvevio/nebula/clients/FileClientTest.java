package com.torvevio.nebula.clients;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Job: the file client (FileHandleServiceFeign behind FileHandleService) uploads a file to the
 * servlet program, finds it, downloads its content and renews it (PATCH); a refused upload ends in
 * an exception.
 */
class FileClientTest extends ClientsTestBase {

  @Test
  void fileGoesUpAndComesBack() {
    FileHandleService files = bean(FileHandleService.class);
    byte[] content = ("notes " + unique("F")).getBytes(StandardCharsets.UTF_8);
    OrdinaryFileVo uploaded = files.fileUpload("clients", "admin", 1, "notes.txt", content, null);

    assertEquals("notes.txt", files.findById(uploaded.getId()).getOriginalFileName());
    assertEquals(uploaded.getFileName(), files.findByIds(Collections.singletonList(uploaded.getId())).get(0).getFileName());
    assertArrayEquals(content, files.findContentByFilePathAndFileRename(uploaded.getRelativeLocal(), uploaded.getFileName()));
    // renewal (PATCH): valid for the program's default days from now instead of one day
    files.updateByEffective(new String[] {uploaded.getRelativeLocal() + "/" + uploaded.getFileName()});
    Calendar effective = Calendar.getInstance();
    effective.setTime(files.findById(uploaded.getId()).getEffectiveDate());
    assertTrue(effective.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR) + 50);
    // the program refuses the type: the client throws its message
    assertThrows(IllegalArgumentException.class, () -> files.fileUpload("clients", "admin", null, "tool.exe", content, null));
  }
}
