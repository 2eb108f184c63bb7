/*
 * Crops the centre of an image, either to a fraction of its size or to a fixed width and height,
 * then passes the crop down the chain and returns the next handler's result when there is one.
 */
package com.torvevio.nebula.venus.local.service.images;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class CutImageHandler extends ImageHandler {

    /**
     * 与destWith和destHeight二选一
     */
    private float ratio = -1;

    private int destWith;

    private int destHeight;

    /**
     * Ratio form leaves destWith and destHeight at 0, so any non-empty image passes the size check
     * in dispose.
     */
    public CutImageHandler(ImageHandler nextHandler, float ratio) {
        super(nextHandler);
        this.ratio = ratio;
    }

    /**
     * Fixed-size form keeps ratio at -1, so dispose uses these dimensions.
     */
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
        // Cropping happens only when the source exceeds the target in both directions; otherwise
        // the whole image is copied. E.g. fixed 100x80 on 400x300 crops from offset (150, 110).
        if (sourceWith > this.destWith && sourceHeight > this.destHeight) {
            if (ratio != -1) {
                // E.g. ratio 0.5 on 400x300 gives 200x150, taken from offset (100, 75).
                localDestWith = Math.round(sourceWith * ratio);
                localDestHeight = Math.round(sourceHeight * ratio);
            } else {
                localDestWith = this.destWith;
                localDestHeight = this.destHeight;
            }
        } else {
            localDestHeight = sourceHeight;
            localDestWith = sourceWith;
        }
        BufferedImage cutImage = srcImage.getSubimage((sourceWith - localDestWith) / 2, (sourceHeight - localDestHeight) / 2, localDestWith, localDestHeight);
        // Redrawing onto a new RGB canvas drops any alpha and gives pixels not shared with the
        // source.
        BufferedImage outputImage = new BufferedImage(localDestWith, localDestHeight, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = outputImage.getGraphics();
        graphics.drawImage(cutImage, 0, 0, null);
        graphics.dispose();
        BufferedImage nextResults = doNextHandler(outputImage);
        if (nextResults == null) {
            return outputImage;
        } else {
            return nextResults;
        }
    }

}
