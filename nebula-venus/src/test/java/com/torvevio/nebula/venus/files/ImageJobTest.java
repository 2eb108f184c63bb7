/*
 * Tests image serving by uploading a 200x100 PNG and fetching it both by id and by its stored
 * path. The special query parameter applies chained effects: a proportional zoom, then a centre
 * crop followed by a text mark. The download endpoint is checked for the file name in
 * Content-Disposition and for a zoom by ratio.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/** Images /v1/venus/images: viewed and downloaded with the effects zoomimage, cutimage and markimage. */
class ImageJobTest extends FilesTestSupport {

  @Test
  void viewAndDownloadWithEffects() throws Exception {
    JSONObject file = uploadOne("pics", "photo.png", png(200, 100));
    String id = file.getString("id");
    // The stored path is relativeLocal plus fileName, so the same file can also be fetched by
    // location instead of by id.
    String path = file.getString("relativeLocal") + "/" + file.getString("fileName");

    BufferedImage original = image(restTemplate.getForObject(url("/v1/venus/images/{id}.id"), byte[].class, id));
    assertEquals(200, original.getWidth());

    // proportional zoom into 100x100 keeps the 2:1 shape
    BufferedImage zoomed = image(restTemplate.getForObject(url("/v1/venus/images" + path + "?special={s}"), byte[].class,
        "zoomimage|width=100|height=100"));
    // A 200x100 image fitted proportionally into 100x100 scales by min(100/200, 100/100) = 0.5,
    // which gives 100x50.
    assertEquals(100, zoomed.getWidth());
    assertEquals(50, zoomed.getHeight());

    // a 50x40 crop from the centre (all red), then a text band over its lower rows
    BufferedImage cut = image(restTemplate.getForObject(url("/v1/venus/images/{id}.id?special={s}"), byte[].class, id,
        "cutimage|width=50|height=40->markimage|markValue=venus#line two|fontSize=10"));
    // Effects are chained with -> and each takes pipe-separated parameters; the mark that follows
    // the crop leaves the 50x40 size as it is.
    assertEquals(50, cut.getWidth());
    assertEquals(40, cut.getHeight());
    // The alpha byte is masked off so only the colour is compared; row 39 is the last row of the
    // crop, where the text band lies.
    assertEquals(0xFF0000, cut.getRGB(0, 0) & 0xFFFFFF);
    assertNotEquals(0xFF0000, cut.getRGB(0, 39) & 0xFFFFFF);

    ResponseEntity<byte[]> download = restTemplate.getForEntity(url("/v1/venus/images/download/{id}.id?special={s}"), byte[].class, id,
        "zoomimage|ratio=0.5");
    assertTrue(download.getHeaders().getFirst("Content-Disposition").contains("photo.png"));
    // ratio=0.5 halves the 200-pixel width to 100.
    assertEquals(100, image(download.getBody()).getWidth());
  }
}
