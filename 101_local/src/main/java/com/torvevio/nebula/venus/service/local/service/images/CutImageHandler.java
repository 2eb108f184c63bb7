/*
 * Centre-crops an image, either by a scale factor or to a fixed width and height. It redraws the
 * crop onto a new RGB image and passes that image down the handler chain.
 */
package com.torvevio.nebula.venus.service.local.service.images;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * 处理图片的类
 */
public class CutImageHandler extends ImageHandler {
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
    public CutImageHandler(ImageHandler nextHandler, float ratio) {
        super(nextHandler);
        this.ratio = ratio;
    }

    public CutImageHandler(ImageHandler nextHandler, int destWith, int destHeight) {
        super(nextHandler);
        this.destWith = destWith;
        this.destHeight = destHeight;
    }

    @Override
    public BufferedImage dispose(BufferedImage srcImage) {
        int sourceWith = srcImage.getWidth();
        int sourceHeight = srcImage.getHeight();
        int localDestHeight;
        int localDestWith;
        // Cropping happens only when the source is larger than the target in both dimensions. With
        // the ratio constructor the targets stay 0, so any non-empty image qualifies; the -1
        // default of ratio marks fixed-size mode.
        if (sourceWith > this.destWith && sourceHeight > this.destHeight) {
            if (this.ratio != -1.0) {
                localDestWith = Math.round(sourceWith * this.ratio);
                localDestHeight = Math.round(sourceHeight * this.ratio);
            } else{
                localDestWith = this.destWith;
                localDestHeight = this.destHeight;
            }
            //裁剪
        } else {
            localDestHeight = sourceHeight;
            localDestWith = sourceWith;
        }
        // The offsets centre the crop: a 400x300 source with ratio 0.5 gives a 200x150 crop at
        // (100, 75). When no crop applies, the whole image is copied unchanged.
        BufferedImage cutImage = srcImage.getSubimage((sourceWith - localDestWith) / 2, (sourceHeight - localDestHeight) / 2, localDestWith, localDestHeight);
        //生成新图片
        BufferedImage outputImage = new BufferedImage(localDestWith, localDestHeight, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = outputImage.getGraphics();
        graphics.drawImage(cutImage, 0, 0, null);
        graphics.dispose();
        // The chain's result wins; a null from the last handler means the cropped copy itself is
        // returned.
        BufferedImage nextResults = this.doNextHandler(outputImage);
        if(nextResults == null){
            return outputImage;
        } else {
            return nextResults;
        }
    }
}
