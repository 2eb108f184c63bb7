/*
 * Gives the file tests helpers over the test template: absolute URLs, multipart posts with file
 * parts, uploads that return the parsed answer, and JSON parsing of responses. It also gives the
 * on-disk location of an uploaded file. A further pair of helpers draws small PNG images and reads
 * image bytes back. The properties bean is the one the running program uses, so its file root is
 * where the stored files are looked up.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.sdk.config.SimpleVenusProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * What the file service tests share: multipart uploads to the running program and where it keeps
 * an uploaded file on disk.
 */
abstract class FilesTestSupport extends VenusTestBase {

  @Autowired
  protected SimpleVenusProperties venusProperties;

  /**
   * Joins the template's root URI and the path, for calls that need a full address.
   */
  protected String url(String path) {
    return restTemplate.getRootUri() + path;
  }

  /** A file part of a multipart form, carrying the given file name. */
  protected static HttpEntity<ByteArrayResource> filePart(String fileName, byte[] contents) {
    // The part name "file" and the file name go into the Content-Disposition header, which is
    // where a multipart upload carries its original file name.
    HttpHeaders headers = new HttpHeaders();
    headers.setContentDispositionFormData("file", fileName);
    return new HttpEntity<>(new ByteArrayResource(contents), headers);
  }

  protected JSONObject postMultipart(String path, MultiValueMap<String, Object> form) {
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    // Posts the form as multipart and parses the response body as JSON.
    return JSON.parseObject(restTemplate.postForObject(url(path), new HttpEntity<>(form, headers), String.class));
  }

  /** POST /v1/venus/files/fileUpload/{subsystem}; the whole ResponseModel. */
  protected JSONObject upload(String subsystem, String fileName, byte[] contents) {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    form.add("file", filePart(fileName, contents));
    // The subsystem ends the path and names the folder the file goes into.
    return postMultipart("/v1/venus/files/fileUpload/" + subsystem, form);
  }

  /** Uploads one file that must be accepted and gives its OrdinaryFileVo. */
  protected JSONObject uploadOne(String subsystem, String fileName, byte[] contents) {
    JSONObject result = upload(subsystem, fileName, contents);
    assertTrue(result.getBooleanValue("success"), result.toJSONString());
    // data is an array of uploaded files; the first entry is the only one sent.
    return result.getJSONArray("data").getJSONObject(0);
  }

  protected File storedFile(JSONObject fileVo) {
    // Follows the same layout as the stored path: fileRoot, then relativeLocal, a slash and the
    // stored name.
    return new File(venusProperties.getFileRoot() + fileVo.getString("relativeLocal") + "/" + fileVo.getString("fileName"));
  }

  protected static JSONObject json(ResponseEntity<String> response) {
    return JSON.parseObject(response.getBody());
  }

  /**
   * Draws a blue image with a red rectangle half its size in the middle; for 8 × 8, red covers
   * positions 2 to 5 on both axes.
   */
  protected static byte[] png(int width, int height) throws IOException {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setColor(Color.BLUE);
    graphics.fillRect(0, 0, width, height);
    graphics.setColor(Color.RED);
    graphics.fillRect(width / 4, height / 4, width / 2, height / 2);
    graphics.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  protected static BufferedImage image(byte[] contents) throws IOException {
    // ImageIO.read returns null when no installed reader recognises the bytes.
    return ImageIO.read(new ByteArrayInputStream(contents));
  }
}
