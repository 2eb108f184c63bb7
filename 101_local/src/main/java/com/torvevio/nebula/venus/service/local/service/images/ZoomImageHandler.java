/*
 * Resizes an image keeping its aspect ratio, either by a fixed factor or to fit inside a width and
 * height box, then hands the result on to the next handler in the chain. The constructor used
 * picks the mode, since ratio keeps its default of -1 unless the factor constructor sets it.
 */
package com.torvevio.nebula.venus.service.local.service.images;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 等比例缩放图片的类：按照固定比例，或者在指定的宽高范围内等比例缩放（不拉伸）
 */
public class ZoomImageHandler extends ImageHandler {
    /**
     * 缩放比例
     */
    private float ratio = -1;
    /**
     * 目标宽度
     */
    private int destWith;
    /**
     * 目标高度
     */
    private int destHeight;

    /**
     * 构造对象
     *
     * @param nextHandler
     * @param ratio
     */
    public ZoomImageHandler(ImageHandler nextHandler, float ratio) {
        super(nextHandler);
        this.ratio = ratio;
    }

    public ZoomImageHandler(ImageHandler nextHandler, int destWith, int destHeight) {
        super(nextHandler);
        this.destWith = destWith;
        this.destHeight = destHeight;
    }

    @Override
    public BufferedImage dispose(BufferedImage srcImage) {
        int sourceWith = srcImage.getWidth();
        int sourceHeight = srcImage.getHeight();
        // 按比例缩放时直接使用比例；按分辨率缩放时取宽、高两个比例中较小的一个，保证图片等比例地落在指定范围内
        double scale = this.ratio != -1.0 ? this.ratio
                : Math.min((double) this.destWith / sourceWith, (double) this.destHeight / sourceHeight);
        // Example: a 1000x500 image fit into 300x300 gives min(0.3, 0.6) = 0.3 and so 300x150;
        // each side is clamped to at least 1 pixel so a tiny factor still yields a valid image.
        int localDestWith = Math.max(1, (int) Math.round(sourceWith * scale));
        int localDestHeight = Math.max(1, (int) Math.round(sourceHeight * scale));
        // Keeps an alpha channel only when the source has one; any other source becomes plain RGB.
        BufferedImage outputImage = new BufferedImage(localDestWith, localDestHeight,
                srcImage.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = outputImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(srcImage, 0, 0, localDestWith, localDestHeight, null);
        graphics.dispose();
        BufferedImage nextResults = this.doNextHandler(outputImage);
        // A null from doNextHandler is taken as no further result, so this handler's own output is
        // returned.
        if(nextResults == null){
            return outputImage;
        } else {
            return nextResults;
        }
    }
}
