/*
 * Base of a chain of image steps: each handler processes an image in dispose and may pass its
 * output onward.
 */
package com.torvevio.nebula.venus.local.service.images;

import java.awt.image.BufferedImage;

public abstract class ImageHandler {

    private ImageHandler nextHandler;

    ImageHandler(ImageHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    /**
     * Null marks the end of the chain; subclasses then return their own result.
     */
    BufferedImage doNextHandler(BufferedImage srcImage) {
        if (this.nextHandler != null) {
            return nextHandler.dispose(srcImage);
        } else {
            return null;
        }
    }

    /**
     * 处理方法
     */
    public abstract BufferedImage dispose(BufferedImage srcImage);
}
