/*
 * Declares a declarative HTTP client for the remote file endpoints under /v1/venus/files. The
 * Feign proxy built from this interface turns each method call into one request and reads the
 * reply as a ResponseModel; the download call is the exception and returns the raw response body
 * as bytes. The base url, service name and path prefix come from properties, which default to an
 * empty url, venus and venus, and FileHandleServiceFeignImpl is named as the fallback class.
 */
package com.torvevio.nebula.venus.client.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.internal.FileHandleServiceFeignImpl;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(contextId = "fileHandleServiceFeign", url = "${feign.urlip:}", name = "${venus.feign.name:venus}", path = "${venus.feign.path:venus}", fallback = FileHandleServiceFeignImpl.class)
public interface FileHandleServiceFeign {

    /**
     * subsystem fills the path segment, the DTO is sent as the JSON body, and special is an
     * optional query parameter.
     */
    @RequestMapping(path = "/v1/venus/files/fileUploadBase64/{subsystem}", method = RequestMethod.POST)
    public ResponseModel fileUpload(@PathVariable("subsystem") String subsystem, @RequestBody Base64UploadDto base64UploadDto, @RequestParam(name = "special", required = false) String special);

    @RequestMapping(value = "/v1/venus/files/findById", method = RequestMethod.GET)
    public ResponseModel findById(@RequestParam("id") String id);

    @RequestMapping(value = "/v1/venus/files/findByIdList", method = RequestMethod.POST)
    public ResponseModel findByIds(@RequestBody List<String> ids);

    /**
     * The Java parameter names differ from the wire names: relativePath is sent as relativeLocal
     * and fileRename as fileName, so a rename on either side must keep these annotation values.
     */
    @RequestMapping(value = "/v1/venus/files/download", method = RequestMethod.GET)
    public byte[] findContentByFilePathAndFileRename(@RequestParam("relativeLocal") String relativePath, @RequestParam("fileName") String fileRename);

    /**
     * Each element of fileReNames goes out under the query name fileNanme, exactly as spelled in
     * the annotation.
     */
    @RequestMapping(path = "/v1/venus/files/updateEffective", method = RequestMethod.PATCH)
    public ResponseModel updateByEffective(@RequestParam(name = "fileNanme", required = true) String[] fileReNames);

    /**
     * The binding is crossed the other way here: filePath is sent as relativePath and fileName as
     * fileRename.
     */
    @DeleteMapping("/v1/venus/files/deleteFileByFileRename")
    public ResponseModel deleteFile(@RequestParam("relativePath") String filePath, @RequestParam("fileRename") String fileName);

}
