/*
 * REST controller under /v1/venus/images that serves stored images, with optional effects, either
 * inline or as a named download, and accepts image uploads as multipart files or base64 strings.
 * Each GET endpoint joins its path variables into a relative folder path and passes it, with the
 * file name, extension and effect string, to ImageHandleService.imageQuery. A null result ends the
 * request without writing a body; otherwise the bytes go to one of the BaseController writers.
 * Upload endpoints reject a null or empty name array, resolve the caller from the Spring Security
 * context through findCurrentAccount, delegate to imageUpload and wrap the result or the caught
 * exception in a ResponseModel.
 */
package com.torvevio.platform.venus.service.local.controller;

import com.torvevio.platform.common.controller.BaseController;
import com.torvevio.platform.common.controller.model.ResponseModel;
import com.torvevio.platform.venus.sdk.service.image.ImageHandleService;
import com.torvevio.platform.venus.sdk.vo.OrdinaryFileVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 图片服务Controller<br>
 * 该Controller将提供图片服务的上传、查询、下载功能
 */
@RestController
@RequestMapping(value = "/v1/venus/images")
public class ImageFileController extends BaseController {

  /**
   * Only the multipart upload's error path logs through this logger; the base64 upload does not
   * log.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ImageFileController.class);

  /**
   * Shared by both upload endpoints for a null array and for an empty array alike.
   */
  private static final String UPLOAD_ERROR = "you must upload least one file !";

  /**
   * Every endpoint delegates to this one service, both to look up images with their effects and to
   * store uploads; the controller itself only assembles paths and responses.
   */
  @Autowired
  private ImageHandleService imageViewService;

  /**
   * 根据图片的相对路径，访问存储的图片，可附加图片特效。
   */
  @ApiOperation(value = "该方法可浏览一张指定的图片，当您上传一张图片并成功后，"
      + "图片服务系统会向您返回一个图片在服务端存储的路径（例如:xxxxx/yyyy.jpg）"
      + "<br>接下来您可以拼凑一个完整的图片访问路径，访问这张图片（无权限要求的情况下），"
      + "例如:http://localhost:5555/imageServer/v1/images/xxxxx/yyyy.jpg"
      + "<br>", notes = "请注意http://localhost:5555/imageServer/v1/nebula/images/相对路径 "
          + "为图片上传/下载操作的的固定写法，而这样访问只能访问原始图片<br>"
          + "<br>但实际情况是，往往我们需要访问的是加了水印，或者指定了某个缩放分辨率的图片，所以往往需要在访问图片时做动态处理。"
          + "目前图片服务支持以下图片特效：<br>" + "1、按照固定比例（例如0.3）对图片进行等比例缩放<br>"
          + "2、指定一个固定分辨率（例如300*300）对图片进行等比例缩放<br>"
          + "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块<br>" + "4、在图片左上方，为图片增加多行文本（黄色字体）<br>" + "<br><br>"
          + "图片服务还支持以上多种特效功能复合使用，例如：<br>" + "<br>" + "zoomimage|width=300|height=300->markimage|" + "markValue=wwwsampleexample.222："
          + "首先按照指定的分辨率缩放图片，然后在图片的左上方增加文字“wwwsampleexample.222”<br>" + "<br>" + "zoomimage|ratio=0.1->markimage|" + "fontSize=24|"
          + "markValue=www.sample.example#这是第二行中文："
          + "首先按照指定的比例缩放图片，然后增加两行水印（“www.sample.example”和“这是第二行中文”）<br>" + "(<b>注意，以上两个示例在正式使用时，需要使用http encode进行编码处理！</b>" + ")<br>" + "完整的访问示例如下："
          + "<br>http://localhost:5555/imageServer/v1/images/xxxx/0/yyy.jpg?special=zoomimage%7cratio%3d0.3-%3emarkimage%7cmarkValue%3dwww.sample.example%23%e8%bf%99%e6%98%af%e7%ac%ac%e4%ba%8c%e8%a1%8c%e4%b8%ad%e6%96%87"
          + "<br>" + "<br>" + "以下列举了目前图片服务支持的特效功能<br>"
          + ":1、按照固定比例（例如0.1）对图片进行等比例缩放<br>" + "zoomimage|ratio=0.1<br>"
          + "2、按照固定分辨率（例如100*100）对图片进行等比例缩放（注意，是等比例缩放，不是对图片进行拉伸处理）<br>" + "zoomimage|width=300|height=300<br>"
          + "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块：<br>" + "cutimage|ratio=0.1或者cutimage|width=200|height=200<br>"
          + "4、在图片左上方，为图片增加多行文本（黄色字体）：<br>" + "markimage|markValue=www.sample.example#这是第二行中文" + "<br>")
  @RequestMapping(path = "/{folder}/{randomfolder}/{imageFile}.{prefix}", method = RequestMethod.GET)
  public void imageQuery(HttpServletResponse response, @PathVariable("folder") String folder, @PathVariable("randomfolder") String randomfolder,
      @PathVariable("imageFile") String imageFile, @PathVariable("prefix") String prefix,
      @ApiParam(name = "special", value = "按照规范设定的图片访问特效") String special) throws IOException {
    // StringUtils.join over varargs concatenates with no separator, so the slashes must be passed
    // as elements; folder "abc" and randomfolder "0" give "/abc/0", with a leading slash.
    String realPath = StringUtils.join("/", folder, "/", randomfolder);
    // special has no @RequestParam here, but Spring still binds it from the query string as an
    // optional simple parameter, so it is null when no effect is requested and is passed on as is.
    byte[] picContent = this.imageViewService.imageQuery(realPath, imageFile, prefix, special);
    // When the service finds nothing, no body is written and this method sets no error status
    // itself.
    if (picContent == null) {
      return;
    }

    // The inline writer takes no file name, unlike the download endpoints, which pass one.
    this.writeResponseFile(response, true, picContent);
  }

  /**
   * 根据子系统与图片的相对路径，访问存储的图片，可附加图片特效。
   */
  @ApiOperation(value = "该方法可浏览一张指定的图片，当您上传一张图片并成功后，"
      + "图片服务系统会向您返回一个图片在服务端存储的路径（例如:xxxxx/yyyy.jpg）"
      + "<br>接下来您可以拼凑一个完整的图片访问路径，访问这张图片（无权限要求的情况下），"
      + "例如:http://localhost:5555/imageServer/v1/images/xxxxx/yyyy.jpg"
      + "<br>", notes = "请注意http://localhost:5555/imageServer/v1/nebula/images/相对路径 "
          + "为图片上传/下载操作的的固定写法，而这样访问只能访问原始图片<br>"
          + "<br>但实际情况是，往往我们需要访问的是加了水印，或者指定了某个缩放分辨率的图片，所以往往需要在访问图片时做动态处理。"
          + "目前图片服务支持以下图片特效：<br>" + "1、按照固定比例（例如0.3）对图片进行等比例缩放<br>"
          + "2、指定一个固定分辨率（例如300*300）对图片进行等比例缩放<br>"
          + "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块<br>" + "4、在图片左上方，为图片增加多行文本（黄色字体）<br>" + "<br><br>"
          + "图片服务还支持以上多种特效功能复合使用，例如：<br>" + "<br>" + "zoomimage|width=300|height=300->markimage|" + "markValue=wwwsampleexample.222："
          + "首先按照指定的分辨率缩放图片，然后在图片的左上方增加文字“wwwsampleexample.222”<br>" + "<br>" + "zoomimage|ratio=0.1->markimage|" + "fontSize=24|"
          + "markValue=www.sample.example#这是第二行中文："
          + "首先按照指定的比例缩放图片，然后增加两行水印（“www.sample.example”和“这是第二行中文”）<br>" + "(<b>注意，以上两个示例在正式使用时，需要使用http encode进行编码处理！</b>" + ")<br>" + "完整的访问示例如下："
          + "<br>http://localhost:5555/imageServer/v1/nebula/images/xxxx/0/yyy.jpg?special=zoomimage%7cratio%3d0.3-%3emarkimage%7cmarkValue%3dwww.sample.example%23%e8%bf%99%e6%98%af%e7%ac%ac%e4%ba%8c%e8%a1%8c%e4%b8%ad%e6%96%87"
          + "<br>" + "<br>" + "以下列举了目前图片服务支持的特效功能<br>"
          + ":1、按照固定比例（例如0.1）对图片进行等比例缩放<br>" + "zoomimage|ratio=0.1<br>"
          + "2、按照固定分辨率（例如100*100）对图片进行等比例缩放（注意，是等比例缩放，不是对图片进行拉伸处理）<br>" + "zoomimage|width=300|height=300<br>"
          + "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块：<br>" + "cutimage|ratio=0.1或者cutimage|width=200|height=200<br>"
          + "4、在图片左上方，为图片增加多行文本（黄色字体）：<br>" + "markimage|markValue=www.sample.example#这是第二行中文" + "<br>")
  @RequestMapping(path = "/{subsystem}/{folder}/{randomfolder}/{imageFile}.{prefix}", method = RequestMethod.GET)
  public void imageQuery(HttpServletResponse response, @PathVariable("subsystem") String subsystem, @PathVariable("randomfolder") String randomfolder,
      @PathVariable("folder") String folder, @PathVariable("imageFile") String imageFile, @PathVariable("prefix") String prefix,
      @RequestParam(required = false)
      @ApiParam(name = "special", value = "按照规范设定的图片访问特效", required = false)
      String special) throws IOException {

    // Same joining as the two-segment variant with one more leading segment: subsystem "sys",
    // folder "abc", randomfolder "0" give "/sys/abc/0". Path variables bind by name, so the
    // parameters' order in the signature does not have to follow the URL order.
    String realPath = StringUtils.join("/", subsystem, "/", folder, "/", randomfolder);
    byte[] picContent = this.imageViewService.imageQuery(realPath, imageFile, prefix, special);
    // Same null rule as the other lookups: nothing is written back.
    if (picContent == null) {
      return;
    }

    this.writeResponseFile(response, true, picContent);
  }

  /**
   * A URL such as /download/a/b/c.jpg also fits the four-variable query pattern as subsystem
   * "download". Spring prefers the pattern with fewer URI variables, and that choice is what
   * routes the request here.
   */
  @ApiOperation(value = "根据图片编号下载图片，支持传入图片特效")
  @RequestMapping(path = "/download/{subsystem}/{folder}/{randomfolder}/{imageFile}.{prefix}", method = RequestMethod.GET)
  public void downloadImage(HttpServletRequest request, HttpServletResponse response, @PathVariable("subsystem") String subsystem,
      @PathVariable("randomfolder") String randomfolder, @PathVariable("folder") String folder, @PathVariable("imageFile") String imageFile,
      @PathVariable("prefix") String prefix,
      @ApiParam(name = "special", value = "按照规范设定的图片访问特效", required = false)
      String special) throws IOException {
    // Builds the same relative path as the subsystem query endpoint, so a given image is reached
    // by the same segments whether it is viewed or downloaded.
    String realPath = StringUtils.join("/", subsystem, "/", folder, "/", randomfolder);
    byte[] picContent = this.imageViewService.imageQuery(realPath, imageFile, prefix, special);
    if (picContent == null) {
      return;
    }

    // Rebuilds the original file name for the download, e.g. imageFile "yyy" and prefix "jpg" give
    // "yyy.jpg".
    String fullname = StringUtils.join(imageFile, ".", prefix);
    // This writer also receives the request, alongside the bytes and the file name.
    this.writeResponseFile(request, response, picContent, fullname);
  }

  /**
   * Download counterpart of the two-segment query endpoint; its relative path has no subsystem
   * segment.
   */
  @ApiOperation(value = "根据图片编号下载图片，支持传入图片特效")
  @RequestMapping(path = "/download/{folder}/{randomfolder}/{imageFile}.{prefix}", method = RequestMethod.GET)
  public void downloadImage(HttpServletRequest request, HttpServletResponse response, @PathVariable("randomfolder") String randomfolder,
      @PathVariable("folder") String folder, @PathVariable("imageFile") String imageFile, @PathVariable("prefix") String prefix,
      @ApiParam(name = "special", value = "按照规范设定的图片访问特效", required = false)
      String special) throws IOException {
    String realPath = StringUtils.join("/", folder, "/", randomfolder);
    byte[] picContent = this.imageViewService.imageQuery(realPath, imageFile, prefix, special);
    if (picContent == null) {
      return;
    }

    String fullname = StringUtils.join(imageFile, ".", prefix);
    this.writeResponseFile(request, response, picContent, fullname);
  }

  /**
   * 文件图片上传方法（method形式）
   */
  @ApiOperation(value = "这个方法可用于一次上传多个文件附件（支持文件附件上传）", notes = "1、只支持图片文件的上传"
      + "2、只能上传大小默认不超过2048KB的图片文件（可设置）" + "<br>"
      + "3、上传成功后，这个请求将返回文件在服务器端保存的唯一id还包括了文件对象的其它信息，如果是图片文件，那么在文件访问时还可以加相应特效哦，"
      + "具体请参见/v1/kuiper/images下的controller api说明信息）")
  @RequestMapping(path = "/{subsystem}/fileImageUpload", method = RequestMethod.POST)
  public ResponseModel fileImageUpload(@PathVariable("subsystem") String subsystem,
      @ApiParam(required = false, name = "effective", value = "设定的文件有效期时长，时长单位为“天”")
      @RequestParam(name = "effective", required = false)
      Integer effective,
      @ApiParam(required = true, name = "file", value = "上传的文件对象，提交的表单信息中，请命名为files（支持多个文件，建议不超过5个文件）")
      @RequestParam(name = "file", required = true)
      MultipartFile[] files) {
    // The argument check runs outside the try block, so an IllegalArgumentException here reaches
    // the caller as a thrown exception instead of a ResponseModel.
    if (files == null) {
      throw new IllegalArgumentException(UPLOAD_ERROR);
    } else if (files.length == 0) {
      throw new IllegalArgumentException(UPLOAD_ERROR);
    }

    // Only RuntimeException is caught; it is logged with its stack trace and then turned into an
    // error ResponseModel.
    try {
      // effective stays null when the query parameter is absent; the ApiParam describes it as a
      // lifetime in days. The account name comes from the current security context.
      List<OrdinaryFileVo> imageUploadPojos = this.imageViewService.imageUpload(subsystem, findCurrentAccount(), effective, files);
      return buildHttpResult(imageUploadPojos);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return buildHttpResultForException(e);
    }
  }

  /**
   * Java overload of fileImageUpload mapped to a different path; the files arrive as parallel
   * arrays of names and base64 strings, not as multipart parts.
   */
  @ApiOperation(value = "这个方法可用于一次上传多个文件附件（支持文件附件上传）", notes = "1、只支持图片文件的上传"
      + "2、只能上传大小默认不超过2048KB的图片文件（可设置）" + "<br>"
      + "3、上传成功后，这个请求将返回文件在服务器端保存的唯一id还包括了文件对象的其它信息，如果是图片文件，那么在文件访问时还可以加相应特效哦，"
      + "具体请参见/v1/kuiper/images下的controller api说明信息）")
  @RequestMapping(path = "/{subsystem}/fileImageUploadBase64", method = RequestMethod.POST)
  public ResponseModel fileImageUpload(@PathVariable("subsystem") String subsystem,
      @ApiParam(required = false, name = "effective", value = "设定的文件有效期时长，时长单位为“天”")
      @RequestParam(name = "effective", required = false)
      Integer effective,
      @ApiParam(required = true, name = "fileNames", value = "上传的文件名，包括扩展名并且不包括相对路径")
      @RequestParam(name = "fileNames", required = true)
      String[] fileNames,
      @ApiParam(required = true, name = "base64Contents", value = "用base64编码的文件内容（一个或者多个）")
      @RequestParam(name = "base64Contents", required = true)
      String[] base64Contents) {
    // Only fileNames is checked in this method; base64Contents, including whether its length
    // matches fileNames, is passed to the service as received.
    if (fileNames == null) {
      throw new IllegalArgumentException(UPLOAD_ERROR);
    } else if (fileNames.length == 0) {
      throw new IllegalArgumentException(UPLOAD_ERROR);
    }

    // Catches every Exception, not just RuntimeException, and converts it to an error
    // ResponseModel without logging it.
    try {
      List<OrdinaryFileVo> imageUploadPojos = this.imageViewService.imageUpload(subsystem, findCurrentAccount(), effective, fileNames, base64Contents);
      return buildHttpResult(imageUploadPojos);
    } catch (Exception e) {
      return buildHttpResultForException(e);
    }
  }

  /**
   * Resolves the uploader's account name for the service; when there is no security context or no
   * authentication, the literal "admin" is returned instead.
   */
  private String findCurrentAccount() {
    // 获取安全控制对象
    SecurityContext securityContext = SecurityContextHolder.getContext();
    if (securityContext == null) {
      return "admin";
    }
    // An authentication that is present but anonymous is not filtered out here, so its name is
    // what gets returned.
    Authentication auth = securityContext.getAuthentication();
    if (auth == null) {
      return "admin";
    }
    // Returns the Authentication's getName(), which Spring Security derives from the principal.
    return auth.getName();
  }
}
