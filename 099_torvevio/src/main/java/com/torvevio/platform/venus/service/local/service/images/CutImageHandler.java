/*
 * Center-crop step in the image handler chain. It crops either to a fraction of the source size
 * (ratio constructor) or to a fixed width and height. It copies the crop into a new RGB image,
 * passes that down the chain, and returns the chain's result, or its own output when nothing
 * follows.
 */
package com.torvevio.platform.venus.service.local.service.images;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class CutImageHandler extends ImageHandler {

    /**
     * -1 marks fixed-size mode; any other value selects ratio mode.
     */
    private float ratio = -1;

    private int destWith;

    private int destHeight;

    public CutImageHandler(ImageHandler nextHandler, float ratio) {
        super(nextHandler);
        this.ratio = ratio;
    }

    CutImageHandler(ImageHandler nextHandler, int destWith, int destHeight) {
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

        // In ratio mode the target sizes stay 0, so any non-empty image is cropped. In fixed mode,
        // an image not larger in both dimensions is kept whole. Example: 400x300 with ratio 0.5
        // gives 200x150 taken from offset (100, 75).
        if (sourceWith > destWith && sourceHeight > destHeight) {
            if (ratio != -1) {
                localDestWith = Math.round(sourceWith * ratio);
                localDestHeight = Math.round(sourceHeight * ratio);
            } else {
                localDestWith = destWith;
                localDestHeight = destHeight;
            }
        } else {
            localDestHeight = sourceHeight;
            localDestWith = sourceWith;
        }

        // 以图片中心为基准裁剪
        BufferedImage cutImage = srcImage.getSubimage((sourceWith - localDestWith) / 2, (sourceHeight - localDestHeight) / 2, localDestWith, localDestHeight);
        // RGB without alpha, so any transparency in the crop is flattened.
        BufferedImage outputImage = new BufferedImage(localDestWith, localDestHeight, BufferedImage.TYPE_INT_RGB);

        Graphics graphics = outputImage.getGraphics();
        graphics.drawImage(cutImage, 0, 0, null);
        graphics.dispose();

        BufferedImage nextResults = doNextHandler(outputImage);
        if (nextResults == null) {
            return outputImage;
        }
        return nextResults;
    }
}
