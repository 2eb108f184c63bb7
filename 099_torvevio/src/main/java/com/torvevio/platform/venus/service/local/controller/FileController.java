/*
 * Exposes HTTP endpoints under /v1/venus/files for several file tasks: uploading files as
 * multipart or base64, sending stored files back, querying file records by location or expiry
 * date, and deleting files by id or by location. Each handler shapes the request values, checks
 * some of them, and hands the work to the injected FileHandleService. Results and exceptions are
 * wrapped in a ResponseModel through BaseController helpers. Uploads are credited to the account
 * read from the Spring Security context. The three download routes all end in one handler, which
 * reads the bytes first and the record second.
 */
package com.torvevio.platform.venus.service.local.controller;

import com.torvevio.platform.common.controller.BaseController;
import com.torvevio.platform.common.controller.model.ResponseModel;
import com.torvevio.platform.venus.sdk.service.file.FileHandleService;
import com.torvevio.platform.venus.sdk.vo.OrdinaryFileVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传、下载与删除控制器
 */
@RestController
@RequestMapping(value = "/v1/venus/files")
public class FileController extends BaseController {

    /**
     * Only the query and delete handlers log through this logger; the other handlers return or
     * propagate errors without logging here.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(FileController.class);

    /**
     * The only collaborator for storage and records; the path-building download overloads reach it
     * through the main download handler.
     */
    @Autowired
    private FileHandleService fileHandleService;

    /**
     * Message for the IllegalArgumentException raised when the multipart request carries no file.
     */
    private final static String UPLOAD_ERROR = "you must upload least one file !";

    @ApiOperation(value = "这个方法可用于一次上传多个文件附件（支持文件附件上传）",
            notes = "1、目前支持普通文件，普通文件通过配置文件进行后缀名的白名单控制" +
                    "2、只能上传大小默认不超过2048KB的文件（可设置），也就是说如果上传的文件较大，那么客户端需要自行压缩一下<br>" +
                    "3、上传成功后，这个请求将返回文件在服务器端保存的唯一id还包括了文件对象的其它信息，如果是图片文件，那么在文件访问时还可以加相应特效哦，具体请参见/v1/kuiper/images下的controller api说明信息）")
    @RequestMapping(path = "/fileUpload/{subsystem}", method = RequestMethod.POST)
    public ResponseModel fileUpload(
            @PathVariable(value = "subsystem") String subsystem,
            @RequestParam(name = "effective", required = false) @ApiParam(name = "effective", value = "设定的文件有效期时长，时长单位为“天”。可以不传入，不传入表示永久有效", required = false) Integer effective,
            @RequestParam(name = "file", required = true) @ApiParam(name = "file", value = "上传的文件对象，提交的表单信息中，请命名为files（支持多个文件，建议不超过5个文件）", required = true) MultipartFile[] files) {
        // This check sits outside the try block, so a missing or empty file array escapes as an
        // IllegalArgumentException instead of being wrapped by buildHttpResultForException.
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException(UPLOAD_ERROR);
        }
        try {
            // The uploader is resolved per request from the security context. A null effective is
            // forwarded unchanged, and the parameter description says that means the file never
            // expires.
            List<OrdinaryFileVo> uploadPojos = this.fileHandleService.fileUpload(subsystem, this.findCurrentAccount(), effective, files);
            return buildHttpResult(uploadPojos);
        } catch (Exception e) {
            // Any checked or unchecked failure from the service is returned as a ResponseModel
            // built by buildHttpResultForException, not rethrown.
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "这个方法可用于一次上传多个文件附件（支持文件附件上传）",
            notes = "1、目前支持普通文件，普通文件通过配置文件进行后缀名的白名单控制" +
                    "2、只能上传大小默认不超过2048KB的文件（可设置），也就是说如果上传的文件较大，那么客户端需要自行压缩一下<br>" +
                    "3、上传成功后，这个请求将返回文件在服务器端保存的唯一id还包括了文件对象的其它信息，如果是图片文件，那么在文件访问时还可以加相应特效哦，具体请参见/v1/kuiper/images下的controller api说明信息）")
    @RequestMapping(path = "/fileUploadBase64/{subsystem}", method = RequestMethod.POST)
    public ResponseModel fileUpload(@PathVariable(value = "subsystem") String subsystem,
                                    @RequestParam(name = "effective", required = false) @ApiParam(name = "effective", value = "设定的文件有效期时长，时长单位为“天”。可以不传入，不传入表示永久有效", required = false) Integer effective,
                                    @RequestParam(name = "fileNanmes", required = true) @ApiParam(name = "fileNanmes", value = "带有文件后缀，但是不带有文件路径的的文件名(一个或者多个)", required = true) String[] fileNanmes,
                                    @RequestParam(name = "base64Contents", required = true) @ApiParam(name = "base64Contents", value = "用base64编码的文件内容（一个或者多个）", required = true) String[] base64Contents) {
        // Unlike the multipart variant, this one makes no emptiness check. Both arrays go to the
        // service as received, so the service pairs each name with its content and does the
        // decoding.
        try {
            List<OrdinaryFileVo> imageUploadPojos = this.fileHandleService.fileUpload(subsystem, this.findCurrentAccount(), effective, fileNanmes, base64Contents);
            return buildHttpResult(imageUploadPojos);
        } catch (Exception e) {
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "将指定文件的有效期设置为“永久”，实际上有效期截止时间将设置为3999-01-01 00:00:00",
            notes = "文件信息是文件存储的相对路径 + 重命名后的文件名。例如/file/20190402/3/e18ab4f4-9fad-46c7-9754-fdfc3f08c488.jpg")
    @RequestMapping(path = "/updatePermanentEffective", method = RequestMethod.PATCH)
    public ResponseModel updatePermanentEffective(@RequestParam(name = "fileNanmes", required = true) @ApiParam(name = "fileNanmes", value = "带有文件后缀，且带有文件相对路径的的文件名(一个或者多个)", required = true) String[] fileNanmes) {
        try {
            // The names must include the relative storage path, as in the annotation's example;
            // the controller forwards them untouched.
            this.fileHandleService.updateByEffective(fileNanmes);
            return buildHttpResult();
        } catch (Exception e) {
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照给定的文件路径和文件名，下载一般性文件。")
    @RequestMapping(value = "/download", method = RequestMethod.GET)
    public void download(
            HttpServletRequest request,
            HttpServletResponse response,
            @ApiParam(name = "relativeLocal", value = "相对路径", required = true) @RequestParam("relativeLocal") String relativeLocal,
            @ApiParam(name = "fileName", value = "文件名（重命名后的）", required = true) @RequestParam("fileName") String fileName
    ) throws IOException {
        // The bytes are looked up by path and then by renamed file name, while the record lookup
        // below takes the same two values in the opposite order.
        byte[] bytes = this.fileHandleService.findContentByFilePathAndFileRename(relativeLocal, fileName);
        //未取到文件内容时不进行下载
        if (bytes == null) {
            return;
        }
        // The record is needed only for its original file name. If it is missing, the bytes
        // already read are discarded and nothing is written.
        OrdinaryFileVo ordinaryFile = this.fileHandleService.findByFileNameAndRelativeLocal(fileName, relativeLocal);
        if(null == ordinaryFile){
            return;
        }
        // writeResponseFile receives the name the file had at upload, not the renamed fileName
        // used for the lookup.
        writeResponseFile(request, response, bytes, ordinaryFile.getOriginalFileName());
    }

    @ApiOperation(value = "按照给定的文件路径和文件名，下载一般性文件。")
    @RequestMapping(path = "/download/{subsystem}/{folder}/{randomfolder}/{fileName}", method = RequestMethod.GET)
    public void download(
            HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable(value = "subsystem") String subsystem,
            @PathVariable(value = "folder") String folder,
            @PathVariable(value = "randomfolder") String randomfolder,
            @PathVariable(value = "fileName") String fileName
    ) throws IOException {
        // Varargs StringUtils.join concatenates without a separator, so the slashes are supplied
        // explicitly. For example, subsystem "venus", folder "file" and randomfolder "3" give
        // "/venus/file/3", which matches the leading-slash paths in the annotations.
        String relativePath = StringUtils.join("/", subsystem, "/", folder, "/", randomfolder);
        // Two String arguments after request and response select the query-parameter download
        // overload.
        this.download(request, response, relativePath, fileName);
    }

    @ApiOperation(value = "按照给定的文件路径和文件名，下载一般性文件。")
    @RequestMapping(path = "/download/{folder}/{randomfolder}/{fileName}", method = RequestMethod.GET)
    public void download(
            HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable(value = "folder") String folder,
            @PathVariable(value = "randomfolder") String randomfolder,
            @PathVariable(value = "fileName") String fileName
    ) throws IOException {
        // Same construction without the subsystem segment: folder "file" and randomfolder "3"
        // yield "/file/3".
        String relativePath = StringUtils.join("/", folder, "/", randomfolder);
        this.download(request, response, relativePath, fileName);
    }

    @GetMapping("/findByFileNameAndRelativeLocal")
    @ApiOperation(value = "根据文件名和相对路径查询文件信息")
    public ResponseModel findByFileNameAndRelativeLocal(
            @ApiParam(name = "relativeLocal", value = "相对路径", required = true) @RequestParam("relativeLocal") String relativeLocal,
            @ApiParam(name = "fileName", value = "文件名", required = true) @RequestParam("fileName") String fileName
    ) {
        try{
            // The service takes fileName before relativeLocal, the reverse of this method's
            // parameter order.
            OrdinaryFileVo ordinaryFile = fileHandleService.findByFileNameAndRelativeLocal(fileName, relativeLocal);
            return this.buildHttpResultW(ordinaryFile);
        }catch (RuntimeException e){
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping("findByEffectiveDate")
    @ApiOperation(value = "根据过期时间查询文件")
    public ResponseModel findByEffectiveDate(
            @RequestParam("date") @DateTimeFormat(pattern = "yyyy-MM-dd")Date date
            ) {
        try{
            List<OrdinaryFileVo> files = fileHandleService.findByEffectiveDate(date);
            return this.buildHttpResultW(files);
        }catch (RuntimeException e){
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }


    @ApiOperation(value = "根据ID删除文件")
    @DeleteMapping(value = "deleteFiles")
    public ResponseModel deleteFiles(
            @RequestParam(value = "fileIds")String[] fileIds
            ) {
        try{
            // Ids are forwarded as given, so handling of duplicate or unknown ids is left to the
            // service.
            fileHandleService.deleteFiles(fileIds);
            return buildHttpResult();
        }catch (RuntimeException e){
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }


    @DeleteMapping(value = "deleteFileByFileRename")
    @ApiOperation(value = "删除文件系统文件", notes = "只删除文件系统中的文件，不会删除数据库记录")
    public ResponseModel deleteFile(
            @RequestParam(value = "relativePath")String relativePath,
            @RequestParam(value = "fileRename") String fileRename
            ) {
        try{
            // Validation runs before the service call. A rejected location throws
            // IllegalArgumentException, which the handler below logs and returns as an error
            // without touching storage.
            this.validateFileLocation(relativePath, fileRename);
            fileHandleService.deleteFile(relativePath, fileRename);
            return buildHttpResult();
        }catch (RuntimeException e){
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }


    /**
     * Rejects a location that could leave the storage folder. The file name may not contain '/' or
     * '\\', and no segment of the joined path may equal ".." after trimming.
     */
    private void validateFileLocation(String relativePath, String fileName) {
        if (StringUtils.containsAny(fileName, '/', '\\')) {
            throw new IllegalArgumentException("file name must not contain path separators");
        }
        // Splitting on either separator drops empty tokens, so doubled slashes produce no empty
        // segment. For relativePath "a/../b" and fileRename "x.jpg", the segments are a, .., b,
        // x.jpg, and the second one triggers the exception.
        String[] segments = StringUtils.split(StringUtils.join(relativePath, "/", fileName), "/\\");
        if (segments != null) {
            for (String segment : segments) {
                // Because of the trim, a segment such as " .. " is rejected too, while a name that
                // merely contains dots, like "a..b", passes.
                if ("..".equals(segment.trim())) {
                    throw new IllegalArgumentException("relative path must stay inside the storage folder");
                }
            }
        }
    }

    /**
     * Reads the caller's name from the thread-bound Spring Security context. When the context or
     * its authentication is null, the fixed name "admin" is returned instead.
     */
    private String findCurrentAccount() {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        if (securityContext == null) {
            return "admin";
        }
        Authentication authentication = securityContext.getAuthentication();
        if (authentication == null) {
            return "admin";
        }
        return authentication.getName();
    }
}
