/*
 * Streams a stored file back to the client by its record id. It looks up the file record, resolves
 * it to a file on disk from the record's relative directory and stored file name, and hands that
 * file to BaseController.writeResponseVideoFile, which writes the response.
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
 * <p>
 * Description: 视频播放相关控制器
 * </p>
 * 
 */
@RestController
@RequestMapping(value = "/v1/venus/Video")
public class VideoController extends BaseController {

	/**
	 * Used for both the record lookup and the disk resolution.
	 */
	@Autowired
	private FileHandleService fileHandleService;

	@ApiOperation(value = "根据上传时返回的图片文件ID，查询图片内容——支持特效参数")
	@RequestMapping(path = "/{id}.id", method = RequestMethod.GET)
	public void imageQuery(HttpServletRequest request, HttpServletResponse response, @PathVariable("id") String id) throws IOException {
		OrdinaryFileVo ordinaryFile = fileHandleService.findById(id);
		// With no record, nothing is written and the client gets an empty body with the response's
		// current status.
		if (ordinaryFile == null) {
			return;
		}
		String relativeLocal = ordinaryFile.getRelativeLocal();
		String fileName = ordinaryFile.getFileName();
		// The lookup uses the stored (renamed) file name, not the name the file was uploaded
		// under.
		File file = this.fileHandleService.findFileByFilePathAndFileRename(relativeLocal, fileName);
		// A record whose file cannot be resolved is handled the same way as a missing record.
		if (file == null) {
			return;
		}
		writeResponseVideoFile(response, request, file);
	}
}
