/*
 * Parses a text description of image effects and applies it to encoded image bytes.
 * fileContentsQuery decodes the bytes with ImageIO, turns each '->'-separated step into an
 * ImageHandler through buildImageHandler, links the handlers so each holds the one after it, runs
 * the first, and encodes the result in the requested format. Effect names match ignoring case and
 * parameters are name=value parts after '|'. Bad syntax, an unknown name or a missing parameter
 * stops with a runtime exception from Validate or the final throw, and a number that does not
 * parse stops with NumberFormatException.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.venus.service.local.service.images.CutImageHandler;
import com.torvevio.nebula.venus.service.local.service.images.ImageHandler;
import com.torvevio.nebula.venus.service.local.service.images.MarkStringImageHandler;
import com.torvevio.nebula.venus.service.local.service.images.ZoomImageHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 图片特效处理的基础类。特效说明的写法（参见ImageFileController中的说明）：
 * 多个特效之间用“->”连接，按书写顺序依次处理；每个特效为“特效名|参数名=参数值|...”，例如
 * zoomimage|width=300|height=300->markimage|fontSize=24|markValue=第一行#第二行
 * <ul>
 * <li>zoomimage|ratio=0.1 或 zoomimage|width=300|height=300：等比例缩放</li>
 * <li>cutimage|ratio=0.1 或 cutimage|width=200|height=200：从图片中心截取</li>
 * <li>markimage|markValue=...（多行用“#”分隔）|fontSize=20：在图片上增加文字</li>
 * </ul>
 */
public abstract class AbstractImageHandleService {

    /**
     * 按照特效说明处理图片内容
     *
     * @param fileContents 图片内容
     * @param special      特效说明
     * @param prefix       图片的扩展名（也是输出的图片格式）
     * @return 处理后的图片内容；没有特效说明时返回原内容
     * @throws IOException 图片读写失败时抛出
     */
    protected byte[] fileContentsQuery(byte[] fileContents, String special, String prefix) throws IOException {
        // A blank description returns the input array itself without decoding it, so bytes that
        // are not an image pass through.
        if (StringUtils.isBlank(special)) {
            return fileContents;
        }
        BufferedImage srcImage = ImageIO.read(new ByteArrayInputStream(fileContents));
        // ImageIO.read returns null when no installed reader recognizes the bytes;
        // Validate.notNull then throws NullPointerException with this message.
        Validate.notNull(srcImage, "文件内容不是可以处理的图片，请检查!!");
        // 从最后一个特效开始构造处理链，第一个特效最先处理
        String[] items = StringUtils.splitByWholeSeparator(special, "->");
        ImageHandler imageHandler = null;
        // Built back to front: for zoomimage|ratio=0.5->cutimage|ratio=0.5 the loop first builds
        // cutimage with a null next handler, then zoomimage with cutimage as next, so zoom runs
        // first on the source image.
        for (int index = items.length - 1; index >= 0; index--) {
            imageHandler = this.buildImageHandler(imageHandler, items[index]);
        }
        // Each loop pass either returns a handler or throws, so imageHandler is still null here
        // only when the split yields no items.
        Validate.notNull(imageHandler, "错误的图片特效说明：%s", special);
        BufferedImage resultImage = imageHandler.dispose(srcImage);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // ImageIO.write returns false rather than throwing when no writer is registered for
            // the format name; this check turns that into an exception instead of returning empty
            // bytes.
            Validate.isTrue(ImageIO.write(resultImage, prefix, out), "不支持输出该格式的图片：%s", prefix);
            return out.toByteArray();
        }
    }

    private ImageHandler buildImageHandler(ImageHandler nextHandler, String item) {
        // StringUtils.split skips empty parts between repeated '|', so zoomimage||ratio=0.5 still
        // reads as a name and one parameter.
        String[] values = StringUtils.split(item, '|');
        Validate.isTrue(values != null && values.length > 0, "错误的图片特效说明：%s", item);
        String handlerName = StringUtils.trim(values[0]);
        Map<String, String> params = new HashMap<>();
        for (int index = 1; index < values.length; index++) {
            int equalIndex = values[index].indexOf('=');
            // A part with no '=' or starting with '=' is rejected; only the first '=' splits, so
            // markValue=a=b gives a=b, names are trimmed but values are not, and a repeated name
            // keeps its last value.
            Validate.isTrue(equalIndex > 0, "错误的图片特效参数：%s", values[index]);
            params.put(StringUtils.trim(values[index].substring(0, equalIndex)), values[index].substring(equalIndex + 1));
        }
        String ratio = params.get("ratio");
        String width = params.get("width");
        String height = params.get("height");
        if (StringUtils.equalsIgnoreCase(handlerName, "zoomimage")) {
            // ratio wins whenever it is present: width and height are then ignored, here and for
            // cutimage below.
            if (StringUtils.isNotBlank(ratio)) {
                return new ZoomImageHandler(nextHandler, Float.parseFloat(ratio));
            }
            Validate.isTrue(StringUtils.isNoneBlank(width, height), "缩放特效需要ratio或者width和height参数：%s", item);
            return new ZoomImageHandler(nextHandler, Integer.parseInt(width.trim()), Integer.parseInt(height.trim()));
        } else if (StringUtils.equalsIgnoreCase(handlerName, "cutimage")) {
            if (StringUtils.isNotBlank(ratio)) {
                return new CutImageHandler(nextHandler, Float.parseFloat(ratio));
            }
            Validate.isTrue(StringUtils.isNoneBlank(width, height), "截取特效需要ratio或者width和height参数：%s", item);
            return new CutImageHandler(nextHandler, Integer.parseInt(width.trim()), Integer.parseInt(height.trim()));
        } else if (StringUtils.equalsIgnoreCase(handlerName, "markimage")) {
            String markValue = params.get("markValue");
            Validate.notBlank(markValue, "文字特效需要markValue参数：%s", item);
            String fontSize = params.get("fontSize");
            // fontSize defaults to 20 when absent or blank.
            int size = StringUtils.isBlank(fontSize) ? 20 : Integer.parseInt(fontSize.trim());
            // 多行文字用“#”分隔
            return new MarkStringImageHandler(nextHandler, StringUtils.replace(markValue, "#", "<br>"), size);
        }
        // Any name other than the three above, compared ignoring case, ends here.
        throw new IllegalArgumentException(String.format("不支持的图片特效：%s", handlerName));
    }
}
