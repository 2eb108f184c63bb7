/*
 * Tests ranged video streaming by uploading a 100-byte clip and fetching it with an open-ended
 * range and then with a suffix range, checking status 206, the Content-Range header and the exact
 * bytes returned.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/** Video streaming GET /v1/venus/Video/{id}.id with ranges. */
class VideoJobTest extends FilesTestSupport {

  @Test
  void streamsFromTheRequestedOffset() {
    byte[] clip = new byte[100];
    for (int index = 0; index < clip.length; index++) {
      // Each byte equals its index, so any slice shows exactly which offsets came back.
      clip[index] = (byte) index;
    }
    JSONObject file = uploadOne("media", "clip.mp4", clip);

    HttpHeaders headers = new HttpHeaders();
    headers.set(HttpHeaders.RANGE, "bytes=10-");
    ResponseEntity<byte[]> part = restTemplate.exchange(url("/v1/venus/Video/{id}.id"), HttpMethod.GET, new HttpEntity<>(headers),
        byte[].class, file.getString("id"));
    assertEquals(HttpStatus.PARTIAL_CONTENT, part.getStatusCode());
    // bytes=10- runs to the last byte: offsets 10 through 99 of 100, which is 90 bytes.
    assertEquals("bytes 10-99/100", part.getHeaders().getFirst(HttpHeaders.CONTENT_RANGE));
    assertArrayEquals(Arrays.copyOfRange(clip, 10, 100), part.getBody());

    // a suffix range asks for the last bytes
    headers.set(HttpHeaders.RANGE, "bytes=-30");
    part = restTemplate.exchange(url("/v1/venus/Video/{id}.id"), HttpMethod.GET, new HttpEntity<>(headers), byte[].class, file.getString("id"));
    assertEquals(HttpStatus.PARTIAL_CONTENT, part.getStatusCode());
    // bytes=-30 of a 100-byte clip is offsets 70 through 99.
    assertArrayEquals(Arrays.copyOfRange(clip, 70, 100), part.getBody());
  }
}
