/*
 * Drives the chunked upload endpoints. initChunk creates a chunk set with its expected count and
 * returns an id, uploadChunk sends numbered parts, and mergeChunk joins them into an ordinary file
 * that the files endpoint serves. Calls must come in that order: init, then the uploads, then
 * merge. Merge refuses sets whose numbers are incomplete. The scheduled clean-up removes old
 * unfinished sets, deleting both their records and their part files on disk.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.service.local.entity.ChunkFileEntity;
import com.torvevio.nebula.venus.service.local.entity.ChunkFileItemEntity;
import com.torvevio.nebula.venus.service.local.repository.ChunkFileItemRepository;
import com.torvevio.nebula.venus.service.local.repository.ChunkFileRepository;
import com.torvevio.nebula.venus.service.local.task.FileTaskJob;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Chunked upload /v1/venus/chunkFile, and the clean-up of chunks left unfinished. */
class ChunkJobTest extends FilesTestSupport {

  @Autowired
  private FileTaskJob fileTaskJob;
  @Autowired
  private ChunkFileRepository chunkFileRepository;
  @Autowired
  private ChunkFileItemRepository chunkFileItemRepository;

  /**
   * Declares the file name, prefix and total count; the returned chunkFileId ties every later call
   * to this set.
   */
  private String init(int totalChunks) {
    JSONObject init = restTemplate.postForObject(url("/v1/venus/chunkFile/initChunk"),
        Map.of("originalFileName", "big.txt", "prefix", "txt", "totalChunks", totalChunks), JSONObject.class);
    assertTrue(init.getBooleanValue("success"), init.toJSONString());
    return init.getJSONObject("data").getString("chunkFileId");
  }

  /**
   * The chunk number travels as a string form field next to the file part.
   */
  private void uploadChunk(String chunkFileId, int chunkNumber, String contents) {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    form.add("file", filePart("big.txt", contents.getBytes(StandardCharsets.UTF_8)));
    form.add("chunkFileId", chunkFileId);
    form.add("chunkNumber", String.valueOf(chunkNumber));
    assertTrue(postMultipart("/v1/venus/chunkFile/uploadChunk", form).getBooleanValue("success"));
  }

  @Test
  void uploadChunksQueryAndMergeIntoOneFile() {
    String chunkFileId = init(2);
    // Chunk 2 is sent before chunk 1. The merged text "first-second" shows that the merge orders
    // parts by chunk number, not by arrival.
    uploadChunk(chunkFileId, 2, "second");
    uploadChunk(chunkFileId, 1, "first-");
    JSONObject query = restTemplate.postForObject(url("/v1/venus/chunkFile/uploadChunkQuery"), Map.of("chunkFileId", chunkFileId), JSONObject.class);
    assertEquals(2, query.getJSONObject("data").getJSONArray("chunkNumbers").size());

    // subsystem names the folder of the merged file, which then gets its own id as an ordinary
    // file.
    JSONObject merged = restTemplate.postForObject(url("/v1/venus/chunkFile/mergeChunk"),
        Map.of("chunkFileId", chunkFileId, "subsystem", "chunks"), JSONObject.class);
    assertTrue(merged.getBooleanValue("success"), merged.toJSONString());
    String fileId = merged.getJSONObject("data").getString("id");
    assertEquals("first-second", restTemplate.getForObject(url("/v1/venus/files/download/{id}.txt"), String.class, fileId));
    // A successful merge also deletes the chunk set record.
    assertFalse(chunkFileRepository.existsById(chunkFileId));
  }

  @Test
  void aSetWithAGapInItsNumbersIsRefusedAtMerge() {
    String chunkFileId = init(2);
    uploadChunk(chunkFileId, 1, "first-");
    // Two chunks match the total of two, but the numbers 1 and 3 leave 2 missing, so the count
    // alone does not get the set through the merge.
    uploadChunk(chunkFileId, 3, "third");
    JSONObject merged = restTemplate.postForObject(url("/v1/venus/chunkFile/mergeChunk"),
        Map.of("chunkFileId", chunkFileId, "subsystem", "chunks"), JSONObject.class);
    assertFalse(merged.getBooleanValue("success"), merged.toJSONString());
  }

  @Test
  void unfinishedChunksAreRefusedAtMergeAndCleanedOnceExpired() {
    String chunkFileId = init(2);
    uploadChunk(chunkFileId, 1, "only-");
    // Only one of the two chunks is present, so the merge is refused and the set stays in place
    // for the clean-up.
    JSONObject merged = restTemplate.postForObject(url("/v1/venus/chunkFile/mergeChunk"), Map.of("chunkFileId", chunkFileId), JSONObject.class);
    assertFalse(merged.getBooleanValue("success"));

    ChunkFileItemEntity item = chunkFileItemRepository.findByChunkFileId(chunkFileId).get(0);
    // A part lives at fileRoot + relativeLocal + "/" + chunkFileName.
    File part = new File(venusProperties.getFileRoot() + item.getRelativeLocal() + "/" + item.getChunkFileName());
    assertTrue(part.exists());
    ChunkFileEntity chunkFile = chunkFileRepository.findById(chunkFileId).get();
    // 3 * 24 * 3600 * 1000 is 259200000 ms, so the set now looks three days old.
    chunkFile.setCreateTime(new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000));
    chunkFileRepository.save(chunkFile);

    // what the scheduler runs daily at 02:00, from a thread without a request
    fileTaskJob.cleanFileChunk();
    // The clean-up called from outside any request removes both the record and the part file on
    // disk.
    assertFalse(chunkFileRepository.existsById(chunkFileId));
    assertFalse(part.exists());
  }
}
