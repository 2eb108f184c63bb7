/*
 * Exposes a REST API under /v1/venus/files that uploads, looks up, downloads, re-dates and deletes
 * stored files, and hands every storage and record operation to the injected FileHandleService.
 * Uploads arrive either as multipart files or as a Base64 JSON body. Both forms take the caller's
 * name from the Spring Security context and reject any result list that is empty or holds an entry
 * without an id. Downloads first resolve a file record, then read its bytes by relative path and
 * stored name, and stream them under the original file name through the inherited
 * writeResponseFile. Methods returning ResponseModel turn results, and exceptions raised inside
 * their try blocks, into responses through the inherited buildHttpResult helpers.
 */
package com.torvevio.nebula.venus.service.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.google.common.collect.Lists;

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
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 这个控制器，用来接收任意类型的文件上传，且可以一次上传多个文件
 * 
 */
@RestController
@RequestMapping("/v1/venus/files")
public class FileController extends BaseController {
    /**
     * Used only by the lookup and delete endpoints, which log the exception before turning it into
     * an error response; the upload, re-dating and download paths do not log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FileController.class);
    /**
     * The single collaborator: every endpoint below delegates its storage and database work to
     * this service and only adds validation and response wrapping around it.
     */
    @Autowired(required = false)
    private FileHandleService fileHandleService;
    /**
     * Message for a multipart request that carries no files under the "file" part.
     */
    private final static String UPLOAD_ERROR = "you must upload least one file !";

    @ApiOperation(value = "这个方法可用于一次上传多个文件附件（支持文件附件上传）", notes = "1、目前支持普通文件，普通文件通过配置文件进行后缀" +
            "名的白名单控制" +
            "2、只能上传大小默认不超过2048KB的文件（可设置），也就是说如果上传的文件较大，那么客户端需要自行压缩一下<br>" +
            "3、上传成功后，这个请求将返回文件在服务器端保存的唯一id" +
            "还包括了文件对象的其它信息，如果是图片文件，那么在文件访问时还可以加相应特效哦，具体请参见" +
            "/v1/nebula/images下的controller api说明信息）")
    @RequestMapping(path = "/fileUpload/{subsystem}", method = RequestMethod.POST)
    public ResponseModel fileUpload(
            @PathVariable("subsystem") String subsystem,
            @RequestParam(name = "effective", required = false)
            @ApiParam(required = false, name = "effective", value = "设定的文件有效期时长，时长单位为“天”。可以不传入，不传入表示永久有效") Integer effective,
            @RequestParam(name = "file", required = true) @ApiParam(required = true, name = "file", value = "上传的文件对象，提交的表单信息中，请命名为file（支持多个文件，建议不超过5个文件）") MultipartFile[] files,
            @RequestParam(name = "special", required = false)
            @ApiParam(required = false, name = "special", value = "特效说明，参考ImageFileController类中的说明") String special) {
        // 不允许上传空的文件
        if (files == null || files.length == 0) {
            // Thrown before the try block, so buildHttpResultForException never sees it; it
            // propagates out of the handler instead of becoming a ResponseModel.
            throw new IllegalArgumentException(UPLOAD_ERROR);
        }
        try {
            // effective stays null when the client omits it. The account comes from
            // findCurrentAccount, so unauthenticated calls are recorded under "admin".
            List<OrdinaryFileVo> uploadPojos = fileHandleService.fileUpload(subsystem, findCurrentAccount(), effective, files, special);
            // 运行到这里，表示要么成功，要么失败（发生异常）
            if (CollectionUtils.isEmpty(uploadPojos)) {
                // A null or empty list is treated as a failure even though the service threw
                // nothing; throwing inside the try turns it into an error response.
                throw new IllegalArgumentException("empty return");
            }
            for (OrdinaryFileVo ordinaryFileVo : uploadPojos) {
                // Each returned record must carry a non-blank id, and one bad entry fails the
                // whole response. For a null entry, String.valueOf yields "null" in the message.
                if (ordinaryFileVo == null || StringUtils.isBlank(ordinaryFileVo.getId())) {
                    throw new IllegalArgumentException(String.valueOf(ordinaryFileVo) + " object's id empty return");
                }
            }
            return buildHttpResult(uploadPojos);
        } catch (Exception e) {
            // Catches any Exception, unlike the other endpoints, which catch only
            // RuntimeException, so checked exceptions from the upload also become error responses.
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "这个方法可用于一次上传多个文件附件（支持文件附件上传）", notes = "1、目前支持普通文件，普通文件通过配置文件进行后缀" +
            "名的白名单控制" +
            "2、只能上传大小默认不超过2048KB的文件（可设置），也就是说如果上传的文件较大，那么客户端需要自行压缩一下<br>" +
            "3、上传成功后，这个请求将返回文件在服务器端保存的唯一id" +
            "还包括了文件对象的其它信息，如果是图片文件，那么在文件访问时还可以加相应特效哦，具体请参见" +
            "/v1/kuiper/images下的controller api说明信息）")
    @RequestMapping(path = "/fileUploadBase64/{subsystem}", method = RequestMethod.POST)
    public ResponseModel fileUpload(
            @PathVariable("subsystem") String subsystem,
            @RequestBody Base64UploadDto base64UploadDto,
            @RequestParam(name = "special", required = false)
            @ApiParam(required = false, name = "special", value = "特效说明，参考ImageFileController类中的说明") String special) {
        try {
            // A creator supplied in the body is kept; only a blank one is replaced.
            String creator = base64UploadDto.getCreator();
            if(StringUtils.isBlank(creator)){
                // Mutates the incoming DTO, so the service receives the resolved creator inside
                // the same object.
                base64UploadDto.setCreator(findCurrentAccount());
            }
            List<OrdinaryFileVo> imageUploadPojos = fileHandleService.fileUpload(subsystem, base64UploadDto, special);
            // 运行到这里，表示要么成功，要么失败（发生异常）
            if (CollectionUtils.isEmpty(imageUploadPojos)) {
                // Same empty-result rule as the multipart upload; raised inside the try, it
                // becomes an error response.
                throw new IllegalArgumentException("empty return");
            }
            for (OrdinaryFileVo ordinaryFileVo : imageUploadPojos) {
                if (ordinaryFileVo == null || StringUtils.isBlank(ordinaryFileVo.getId())) {
                    throw new IllegalArgumentException(String.valueOf(ordinaryFileVo) + " object's id empty return");
                }
            }
            return buildHttpResult(imageUploadPojos);
        } catch (RuntimeException e) {
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "将指定文件的有效期设置为“永久”，实际上有效期截止时间将设置为3999-01-01 00:00:00", notes = "文件信息是文件存储的相对路径 " +
            "+ 重命名后的文件名。例如/file/20190402/3/e18ab4f4-9fad-46c7-9754-fdfc3f08c488.jpg")
    @RequestMapping(path = "/updateEffective", method = RequestMethod.PATCH)
    public ResponseModel updateEffective(@RequestParam(name = "fileNanme", required = true) @ApiParam(required = true, name = "fileNanme", value = "带有文件后缀，且带有文件相对路径的的文件名(一个或者多个)") String[] fileNanmes) {
        try {
            // The whole array goes to the service in one call. Each entry is a relative path
            // joined with the stored name, as the API notes show.
            fileHandleService.updateByEffective(fileNanmes);
            return buildHttpResult();
        } catch (RuntimeException e) {
            return buildHttpResultForException(e);
        }
    }

    @RequestMapping(path = "/download/{id}.*", method = RequestMethod.GET)
    public void download(
            HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("id") String id
    ) throws IOException {
        // The pattern matches whatever follows the dot but does not bind it, so only the id
        // selects the record. An unknown id returns without writing any body.
        OrdinaryFileVo ordinaryFile = fileHandleService.findById(id);
        if (ordinaryFile == null) {
            return;
        }

        String relativeLocal = ordinaryFile.getRelativeLocal();
        String fileName = ordinaryFile.getFileName();
        // Bytes are read by the stored name from getFileName, while the response names the file
        // with getOriginalFileName. The two names differ after an upload renames the file.
        byte[] bytes = fileHandleService.findContentByFilePathAndFileRename(relativeLocal, fileName);
        // Missing content ends the request silently, the same as a missing record.
        if (bytes == null) {
            return;
        }
        writeResponseFile(request, response, bytes, ordinaryFile.getOriginalFileName());
    }

    @ApiOperation("按照给定的文件路径和文件名，下载一般性文件。")
    @RequestMapping(value = "/download", method = RequestMethod.GET)
    public void download(
            HttpServletRequest request,
            HttpServletResponse response,
            @ApiParam(name = "relativeLocal", value = "相对路径", required = true)
            @RequestParam("relativeLocal") String relativeLocal,
            @ApiParam(name = "fileName", value = "文件名（重命名后的）", required = true)
            @RequestParam("fileName") String fileName
    ) throws IOException {
        // The record lookup acts as an existence check. The bytes are then read with the request's
        // own relativeLocal and fileName, not values taken from the record.
        OrdinaryFileVo ordinaryFile = fileHandleService.findByFileNameAndRelativeLocal(fileName, relativeLocal);
        if (ordinaryFile == null) {
            return;
        }
        byte[] bytes = fileHandleService.findContentByFilePathAndFileRename(relativeLocal, fileName);
        if (bytes == null) {
            return;
        }
        writeResponseFile(request, response, bytes, ordinaryFile.getOriginalFileName());
    }

    @ApiOperation("按照给定的文件路径和文件名，下载一般性文件。")
    @RequestMapping(path = "/download/{subsystem}/{folder}/{randomfolder}/{fileName}", method = RequestMethod.GET)
    public void download(
            HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("subsystem") String subsystem,
            @PathVariable("folder") String folder,
            @PathVariable("randomfolder") String randomfolder,
            @PathVariable("fileName") String fileName
    ) throws IOException {
        // StringUtils.join with no separator simply concatenates. For subsystem "crm", folder
        // "docs" and randomfolder "3" it builds "/crm/docs/3", which is then handed with fileName
        // to the query-parameter download above.
        String relativePath = StringUtils.join(new String[]{"/", subsystem, "/", folder, "/", randomfolder});
        download(request, response, relativePath, fileName);
    }

    @ApiOperation("按照给定的文件路径和文件名，下载一般性文件。")
    @RequestMapping(path = "/download/{folder}/{randomfolder}/{fileName}", method = RequestMethod.GET)
    public void download(
            HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("folder") String folder,
            @PathVariable("randomfolder") String randomfolder,
            @PathVariable("fileName") String fileName
    ) throws IOException {
        // Same as the previous mapping without a subsystem segment. Folder "docs" and randomfolder
        // "3" give "/docs/3".
        String relativePath = StringUtils.join(new String[]{"/", folder, "/", randomfolder});
        download(request, response, relativePath, fileName);
    }

    @ApiOperation("按照文件的唯一标识(ID)，进行文件基本信息查询")
    @RequestMapping(path = "findById", method = RequestMethod.GET)
    public ResponseModel findById(
            HttpServletRequest request,
            HttpServletResponse response,
            @ApiParam(name = "id", value = "文件的唯一标识", required = true)
            @RequestParam("id") String id) {
        try {
            OrdinaryFileVo ordinaryFile = fileHandleService.findById(id);
            // A missing id yields a null record, which is still passed to buildHttpResult rather
            // than treated as an error.
            return buildHttpResult(ordinaryFile);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation("按照文件的唯一标识(ID)集合，进行文件基本信息查询")
    @RequestMapping(path = "findByIdList", method = RequestMethod.POST)
    public ResponseModel findByIdList(
            @RequestBody List<String> ids
    ) {
        try {
            // The id list goes to the service unchanged; this endpoint does no null or empty check
            // of its own.
            return buildHttpResult(fileHandleService.findByIds(ids));
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation("按照文件的唯一标识(ID)，进行文件基本信息查询（支持多个id，为了保证参数的完整性，这里用POST）")
    @RequestMapping(path = "findByIds", method = RequestMethod.POST)
    public ResponseModel findById(
            HttpServletRequest request,
            HttpServletResponse response,
            @ApiParam(name = "ids", value = "文件的唯一标识", required = true)
            @RequestParam("id") String[] ids) {
        try {
            // A null or empty id array returns a plain success result with no data, without
            // calling the service.
            if (ids == null || ids.length == 0) {
                return buildHttpResult();
            }
            List<OrdinaryFileVo> results = Lists.newArrayList();
            // One service lookup per id, in request order. Ids that resolve to null are dropped,
            // so the result can be shorter than the input.
            for (String id : ids) {
                OrdinaryFileVo current = fileHandleService.findById(id);
                if (current != null) {
                    results.add(current);
                }
            }
            return buildHttpResult(results);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping("/findByFileNameAndRelativeLocal")
    @ApiOperation("根据文件名和相对路径查询文件信息")
    public ResponseModel findByFileNameAndRelativeLocal(
            @ApiParam(name = "relativeLocal", value = "相对路径", required = true)
            @RequestParam("relativeLocal") String relativeLocal,
            @ApiParam(name = "fileName", value = "文件名", required = true)
            @RequestParam("fileName") String fileName) {
        try {
            OrdinaryFileVo ordinaryFile = fileHandleService.findByFileNameAndRelativeLocal(fileName, relativeLocal);
            // Wraps the result with buildHttpResultW instead of buildHttpResult.
            return buildHttpResultW(ordinaryFile);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping("findByEffectiveDate")
    @ApiOperation("根据过期时间查询文件")
    public ResponseModel findByEffectiveDate(@RequestParam("date") @DateTimeFormat(pattern = "yyyy-MM-dd") Date date) {
        try {
            // The date is bound from a yyyy-MM-dd query value before the service filters records
            // by their effective date.
            List<OrdinaryFileVo> files = fileHandleService.findByEffectiveDate(date);
            return buildHttpResultW(files);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation("根据ID删除文件")
    @DeleteMapping("deleteFile")
    public ResponseModel deleteFile(@RequestParam("fileId") String fileId) {
        try {
            // Deletes by a single record id; the list overload below uses the same service method
            // name with a List argument.
            fileHandleService.deleteFile(fileId);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation("根据ID集合删除文件")
    @DeleteMapping("deleteFiles")
    public ResponseModel deleteFiles(@RequestBody List<String> fileIds) {
        try {
            // The request body's id list is passed whole to the service in one call.
            fileHandleService.deleteFile(fileIds);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @DeleteMapping("deleteFileByFileRename")
    @ApiOperation(value = "删除文件系统文件", notes = "只删除文件系统中的文件，不会删除数据库记录")
    public ResponseModel deleteFile(@RequestParam("relativePath") String relativePath, @RequestParam("fileRename") String fileRename) {
        try {
            // Validation runs before any deletion. A rejected name or path raises
            // IllegalArgumentException, which the catch turns into an error response.
            checkRelativeFile(relativePath, fileRename);
            fileHandleService.deleteFile(relativePath, fileRename);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * Rejects a stored name that is blank, contains '/', '\\' or NUL, or is exactly "." or "..". A
     * null relativePath is allowed, but a non-null one must hold no NUL and no ".." segment.
     */
    private void checkRelativeFile(String relativePath, String fileRename) {
        if (StringUtils.isBlank(fileRename) || StringUtils.containsAny(fileRename, '/', '\\', '\0')
                || ".".equals(fileRename) || "..".equals(fileRename)) {
            throw new IllegalArgumentException("invalid file name");
        }
        if (relativePath != null) {
            if (relativePath.indexOf('\0') >= 0) {
                throw new IllegalArgumentException("invalid relative path");
            }
            // Splits on either slash. "/a/../b" gives the segments "", "a", ".." and "b", so it is
            // rejected, while "a..b" is a single segment and passes.
            for (String segment : relativePath.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    throw new IllegalArgumentException("invalid relative path");
                }
            }
        }
    }

    /**
     * Resolves the caller's name for upload records and falls back to "admin" when there is no
     * security context or no authentication.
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

    @ApiOperation("按照文件编码查询文件内容，下载一般性文件。")
    @RequestMapping(value = "/findContentByFileCode", method = RequestMethod.GET)
    public void findContentByFileCode(
            HttpServletRequest request,
            HttpServletResponse response,
            @RequestParam("fileCode") String fileCode) {
        // The file code is used directly as the record id, so this behaves like the id-based
        // download. A missing record or missing content returns without writing a body.
        OrdinaryFileVo ordinaryFile = fileHandleService.findById(fileCode);
        if (ordinaryFile == null) {
            return;
        }
        byte[] bytes = fileHandleService.findContentByFilePathAndFileRename(ordinaryFile.getRelativeLocal(), ordinaryFile.getFileName());
        if (bytes == null) {
            return;
        }
        writeResponseFile(request, response, bytes, ordinaryFile.getOriginalFileName());
    }
}
