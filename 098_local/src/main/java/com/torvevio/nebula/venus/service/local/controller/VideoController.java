/*
 * Serves a stored file's bytes over HTTP GET by its file ID. The path is: look up the file record
 * through FileHandleService, resolve the physical file from the record's relative directory and
 * stored file name, then stream it with the video writer inherited from BaseController. If either
 * step finds nothing, the handler returns without writing any body.
 */
package com.torvevio.nebula.venus.service.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;

import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 视频文件读取业务逻辑控制层
 *
 */
@RestController
@RequestMapping(value = "/v1/venus/Video")
public class VideoController extends BaseController {

	/**
	 * Injection is optional, so this field stays null when no FileHandleService bean exists in the
	 * context.
	 */
	@Autowired(required = false)
	private FileHandleService fileHandleService;

	@ApiOperation(value = "根据上传时返回的图片文件ID，查询图片内容——支持特效参数")
	@RequestMapping(path = "/{id}.id", method = RequestMethod.GET)
	public void imageQuery(HttpServletRequest request, HttpServletResponse response, @PathVariable("id") String id)
			throws IOException {
		// The id comes from the path segment before ".id", so a request to /v1/venus/Video/abc.id
		// looks up "abc".
		OrdinaryFileVo ordinaryFile = fileHandleService.findById(id);
		if (ordinaryFile == null) {
			return;
		}
		String relativeLocal = ordinaryFile.getRelativeLocal();
		String fileName = ordinaryFile.getFileName();
		// The stored file is located by pairing the record's relative directory with its stored
		// file name, not with the original upload name.
		File file = fileHandleService.findFileByFilePathAndFileRename(relativeLocal, fileName);
		if (file == null) {
			return;
		} else {
			// Writing happens only after both the record and the physical file were found.
			this.writeResponseVideoFile(response, request, file);
		}
	}

}
