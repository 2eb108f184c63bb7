/*
 * Serves stored image and PDF bytes over HTTP GET, found either by file id or by a relative
 * storage path built from two or three URL segments, with an optional effect chain passed as
 * "special". Each handler asks ImageHandleService for the bytes and stops without writing a body
 * when it gets null. Viewing handlers pass the bytes with a numeric code to BaseController's
 * three-argument writeResponseFile. Download handlers pass the request, bytes and a file name to
 * its four-argument form. Path-based handlers run isPathSegments over every segment before joining
 * them.
 */
package com.torvevio.nebula.venus.service.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.service.image.ImageHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件二进制返回服务类---本地服务中
 * 两种图片请求方式:
 * 1、http://localhost:8080/v1/venus/images/{图片编号}.id 用于返回用户上传的原始文件
 * 2、http://localhost:8080/v1/venus/images/{文件所属子系统}/{文件夹}/{随机文件夹}/{文件名称}.{文件扩展名} 用于返回用户上传的原始文件
 */
@RestController
@RequestMapping(value = "/v1/venus/images")
public class ImageFileController extends BaseController {
	/**
	 * Produces the bytes, either by id or by relative path, file name and extension, applying the
	 * effect string when one is given.
	 */
	@Autowired
	private ImageHandleService imageViewService;
	/**
	 * Only the id-based download uses this, to look up the stored record that holds the original
	 * file name.
	 */
	@Autowired
	private FileHandleService fileHandleService;
	

	@ApiOperation(value = "根据上传时返回的PDF文件ID，查询图片内容——支持特效参数")
	@RequestMapping(value = "/{id}.pdf", method = RequestMethod.GET)
	public void pdfQuery(
			HttpServletResponse response,
			@PathVariable(value = "id") String id
			) throws IOException {
		// This route exposes no effect parameter, so null is always passed as the effect string,
		// unlike the image id handler.
		byte[] result = this.imageViewService.imageQueryById(id,null);
		// A null result ends the request without calling writeResponseFile, so no file body is
		// written.
		if(result==null) {
			return;
		}
		// Code 4 differs from the 1 used by every image handler; writeResponseFile receives it
		// together with the bytes.
		this.writeResponseFile(response, 4, result);
	}

	@ApiOperation(value = "根据上传时返回的图片文件ID，查询图片内容——支持特效参数")
	@RequestMapping(value = "/{id}.id", method = RequestMethod.GET)
	public void imageQuery(
			HttpServletResponse response,
			@PathVariable(value = "id")
			String id,
			@ApiParam(name="special",value="按照规范设定的图片访问特效",required=false)
			String special
			) throws IOException {
		// For GET /v1/venus/images/abc.id?special=zoomimage|ratio=0.1 this calls
		// imageQueryById("abc", "zoomimage|ratio=0.1").
		byte[] result = this.imageViewService.imageQueryById(id, special);
		if(result==null) {
			return;
		}
		this.writeResponseFile(response, 1, result);
	}
	
	/**
	 * Matches four segments before the file name; the overload below takes the same request
	 * without the subsystem segment. Parameters bind by name, so their order in the signature need
	 * not follow the URL.
	 */
	@ApiOperation(
		value= "该方法可浏览一张指定的图片，当您上传一张图片并成功后，图片服务系统会向您返回一个图片在服务端存储的路径（例如:xxxxx/yyyy.jpg）<br>"
			 + "接下来您可以拼凑一个完整的图片访问路径，访问这张图片（无权限要求的情况下），例如:http://localhost:5555/imageServer/v1/images/xxxxx/yyyy.jpg<br>",
		notes="请注意http://localhost:5555/imageServer/v1/nebula/images/相对路径 为图片上传/下载操作的的固定写法，而这样访问只能访问原始图片<br>"
			+"<br>"
			+"但实际情况是，往往我们需要访问的是加了水印，或者指定了某个缩放分辨率的图片，所以往往需要在访问图片时做动态处理。目前图片服务支持以下图片特效：<br>"
			+"1、按照固定比例（例如0.3）对图片进行等比例缩放<br>"
			+"2、指定一个固定分辨率（例如300*300）对图片进行等比例缩放<br>"
			+"3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块<br>"
			+"4、在图片左上方，为图片增加多行文本（黄色字体）<br>"
			+"<br>"
			+"<br>"
			+"图片服务还支持以上多种特效功能复合使用，例如：<br>"
			+"<br>"
			+"zoomimage|width=300|height=300->markimage|markValue=wwwsamplehost.222：首先按照指定的分辨率缩放图片，然后在图片的左上方增加文字“wwwsamplehost.222”<br>"
			+"<br>"
			+"zoomimage|ratio=0.1->markimage|fontSize=24|markValue=www.sample-host.example#这是第二行中文：首先按照指定的比例缩放图片，然后增加两行水印（“www.sample-host.example”和“这是第二行中文”）<br>"
			+"(<b>注意，以上两个示例在正式使用时，需要使用http encode进行编码处理！</b>)<br>"
			+"完整的访问示例如下：<br>"
			+"http://localhost:5555/imageServer/v1/nebula/images/xxxx/0/yyy.jpg?special=zoomimage%7cratio%3d0.3-%3emarkimage%7cmarkValue%3dwww.sample-host.example%23%e8%bf%99%e6%98%af%e7%ac%ac%e4%ba%8c%e8%a1%8c%e4%b8%ad%e6%96%87<br>"
			+"<br>"
			+"以下列举了目前图片服务支持的特效功能<br>"
			+":1、按照固定比例（例如0.1）对图片进行等比例缩放<br>"
			+"zoomimage|ratio=0.1<br>"
			+"2、按照固定分辨率（例如100*100）对图片进行等比例缩放（注意，是等比例缩放，不是对图片进行拉伸处理）<br>"
			+"zoomimage|width=300|height=300<br>"
			+"3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块：<br>"
			+"cutimage|ratio=0.1或者cutimage|width=200|height=200<br>"
			+"4、在图片左上方，为图片增加多行文本（黄色字体）：<br>"
			+"markimage|markValue=www.sample-host.example#这是第二行中文<br>"
	)
	@RequestMapping(
			value = "/{subsystem}/{folder}/{randomfolder}/{imageFile}.{prefix}",
			method = RequestMethod.GET)
	public void imageQuery(
			HttpServletResponse response,
			@PathVariable(value = "subsystem")
			String subsystem,
			@PathVariable(value = "randomfolder")
			String randomfolder,
			@PathVariable(value = "folder")
			String folder,
			@PathVariable(value = "imageFile")
			String imageFile,
			@PathVariable(value = "prefix")
			String prefix,
			@RequestParam(required = false)
			@ApiParam(name="special",value="按照规范设定的图片访问特效",required=false)
			String special) throws IOException {
		// All five segments are checked before any of them is joined into a path, so a rejected
		// segment ends the request before the service is called.
		if(!isPathSegments(subsystem, folder, randomfolder, imageFile, prefix)) {
			return;
		}
		// For /crm/avatar/x7/photo.jpg the path is "/crm/avatar/x7", while "photo" and "jpg" are
		// passed separately as name and extension.
		String relativePath = StringUtils.join(new String[] { "/", subsystem,"/",folder, "/",randomfolder });
		byte[] result = this.imageViewService.imageQuery(relativePath, imageFile, prefix,special);
		if(result==null) {
			return;
		}
		this.writeResponseFile(response, 1, result);
	}

	@ApiOperation(
		value= "该方法可浏览一张指定的图片，当您上传一张图片并成功后，图片服务系统会向您返回一个图片在服务端存储的路径（例如:xxxxx/yyyy.jpg）<br>"
			 + "接下来您可以拼凑一个完整的图片访问路径，访问这张图片（无权限要求的情况下），例如:http://localhost:5555/imageServer/v1/images/xxxxx/yyyy.jpg<br>",
		notes="请注意http://localhost:5555/imageServer/v1/nebula/images/相对路径 为图片上传/下载操作的的固定写法，而这样访问只能访问原始图片<br>"
			+"<br>"
			+"但实际情况是，往往我们需要访问的是加了水印，或者指定了某个缩放分辨率的图片，所以往往需要在访问图片时做动态处理。目前图片服务支持以下图片特效：<br>"
			+"1、按照固定比例（例如0.3）对图片进行等比例缩放<br>"
			+"2、指定一个固定分辨率（例如300*300）对图片进行等比例缩放<br>"
			+"3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块<br>"
			+"4、在图片左上方，为图片增加多行文本（黄色字体）<br>"
			+"<br>"
			+"<br>"
			+"图片服务还支持以上多种特效功能复合使用，例如：<br>"
			+"<br>"
			+"zoomimage|width=300|height=300->markimage|markValue=wwwsamplehost.222：首先按照指定的分辨率缩放图片，然后在图片的左上方增加文字“wwwsamplehost.222”<br>"
			+"<br>"
			+"zoomimage|ratio=0.1->markimage|fontSize=24|markValue=www.sample-host.example#这是第二行中文：首先按照指定的比例缩放图片，然后增加两行水印（“www.sample-host.example”和“这是第二行中文”）<br>"
			+"(<b>注意，以上两个示例在正式使用时，需要使用http encode进行编码处理！</b>)<br>"
			+"完整的访问示例如下：<br>"
			+"http://localhost:5555/imageServer/v1/images/xxxx/0/yyy.jpg?special=zoomimage%7cratio%3d0.3-%3emarkimage%7cmarkValue%3dwww.sample-host.example%23%e8%bf%99%e6%98%af%e7%ac%ac%e4%ba%8c%e8%a1%8c%e4%b8%ad%e6%96%87<br>"
			+"<br>"
			+"以下列举了目前图片服务支持的特效功能<br>"
			+":1、按照固定比例（例如0.1）对图片进行等比例缩放<br>"
			+"zoomimage|ratio=0.1<br>"
			+"2、按照固定分辨率（例如100*100）对图片进行等比例缩放（注意，是等比例缩放，不是对图片进行拉伸处理）<br>"
			+"zoomimage|width=300|height=300<br>"
			+"3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块：<br>"
			+"cutimage|ratio=0.1或者cutimage|width=200|height=200<br>"
			+"4、在图片左上方，为图片增加多行文本（黄色字体）：<br>"
			+"markimage|markValue=www.sample-host.example#这是第二行中文<br>"
	)
	@RequestMapping(
			value = "/{folder}/{randomfolder}/{imageFile}.{prefix}",
			method = RequestMethod.GET)
	public void imageQuery(
			HttpServletResponse response,
			@PathVariable(value = "folder")
			String folder,
			@PathVariable(value = "randomfolder")
			String randomfolder,
			@PathVariable(value = "imageFile")
			String imageFile,
			@PathVariable(value = "prefix")
			String prefix,
			@ApiParam(name="special",value="按照规范设定的图片访问特效",required=false)
			String special) throws IOException {
		// Same check as the four-segment handler, over the four segments this route has.
		if(!isPathSegments(folder, randomfolder, imageFile, prefix)) {
			return;
		}
		// For /avatar/x7/photo.jpg the relative path is "/avatar/x7"; no subsystem segment is
		// added.
		String relativePath = StringUtils.join(new String[] { "/", folder, "/",randomfolder });
		byte[] result = this.imageViewService.imageQuery(relativePath, imageFile, prefix,special);
		if(result==null) {
			return;
		}
		this.writeResponseFile(response, 1, result);
	}
	
	/**
	 * Unlike the viewing handlers, downloads also pass the request to writeResponseFile along with
	 * a file name.
	 */
	@ApiOperation(
		value="根据图片编号下载图片，支持传入图片特效", 
		notes=""
	)
	@RequestMapping(
			value = "/download/{id}.id",
			method = RequestMethod.GET)
	public void downloadImage(HttpServletRequest request,HttpServletResponse response,
			@PathVariable(value = "id")
			String id,
			@ApiParam(name="special",value="按照规范设定的图片访问特效",required=false)
			String special) throws IOException {
		// The record is fetched before the bytes, so an id with no record ends the request before
		// any image work is done.
		OrdinaryFileVo ordinaryFileVo = this.fileHandleService.findById(id);
		if(ordinaryFileVo==null) {
			return;
		}
		byte[] result = this.imageViewService.imageQueryById(id, special);
		if(result==null) {
			return;
		}
		
		// The download is named after the record's original file name, not the id from the URL.
		this.writeResponseFile(request,response, result,ordinaryFileVo.getOriginalFileName());
	}

	
	@ApiOperation(
			value="根据图片编号下载图片，支持传入图片特效", 
			notes=""
		)
		@RequestMapping(
				value = "/download/{subsystem}/{folder}/{randomfolder}/{imageFile}.{prefix}",
				method = RequestMethod.GET)
		public void downloadImage(
				HttpServletRequest request,
				HttpServletResponse response,
				@PathVariable(value = "subsystem")
				String subsystem,
				@PathVariable(value = "randomfolder")
				String randomfolder,
				@PathVariable(value = "folder")
				String folder,
				@PathVariable(value = "imageFile")
				String imageFile,
				@PathVariable(value = "prefix")
				String prefix,
				@ApiParam(name="special",value="按照规范设定的图片访问特效",required=false)
				String special) throws IOException {
			// Segments are checked exactly as in the viewing handler with the same route.
			if(!isPathSegments(subsystem, folder, randomfolder, imageFile, prefix)) {
				return;
			}
			// Builds the same "/subsystem/folder/randomfolder" path as the viewing handler, so
			// both routes read the same stored file.
			String relativePath = StringUtils.join(new String[] { "/", subsystem,"/",folder, "/",randomfolder });
			byte[] result = this.imageViewService.imageQuery(relativePath, imageFile, prefix,special);
			if(result==null) {
				return;
			}
			// The name is rebuilt from the URL, e.g. "photo", "." and "jpg" give "photo.jpg",
			// whatever effects were applied to the bytes.
			this.writeResponseFile(request,response, result, StringUtils.join(new String[] {imageFile,".",prefix}));
		}
	
	@ApiOperation(
			value="根据图片编号下载图片，支持传入图片特效", 
			notes=""
		)
		@RequestMapping(
				value = "/download/{folder}/{randomfolder}/{imageFile}.{prefix}",
				method = RequestMethod.GET)
		public void downloadImage(
				HttpServletRequest request,
				HttpServletResponse response,
				@PathVariable(value = "randomfolder")
				String randomfolder,
				@PathVariable(value = "folder")
				String folder,
				@PathVariable(value = "imageFile")
				String imageFile,
				@PathVariable(value = "prefix")
				String prefix,
				@ApiParam(name="special",value="按照规范设定的图片访问特效",required=false)
				String special) throws IOException {
			// Four segments are checked here because this route has no subsystem.
			if(!isPathSegments(folder, randomfolder, imageFile, prefix)) {
				return;
			}
			// For /download/avatar/x7/photo.jpg this gives "/avatar/x7".
			String relativePath = StringUtils.join(new String[] { "/", folder, "/",randomfolder });
			byte[] result = this.imageViewService.imageQuery(relativePath, imageFile, prefix,special);
			if(result==null) {
				return;
			}
			// The download name comes from the URL's name and extension, as in the four-segment
			// download.
			this.writeResponseFile(request,response, result, StringUtils.join(new String[] {imageFile,".",prefix}));
		}

	/**
	 * Returns false at the first rejected segment and true if none is rejected, including when no
	 * segments are given.
	 */
	private static boolean isPathSegments(String... segments) {
		for(String segment : segments) {
			// Rejects null, a segment that is exactly "..", and any segment holding '/' or '\\'.
			// For example "a..b" and "." pass, while "../x" and "a\\b" fail. Without this, a
			// segment could add path levels to the joined relative path.
			if(segment == null || "..".equals(segment) || StringUtils.containsAny(segment, '/', '\\')) {
				return false;
			}
		}
		return true;
	}
}
