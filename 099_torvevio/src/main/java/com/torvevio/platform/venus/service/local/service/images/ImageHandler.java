package com.torvevio.platform.venus.service.local.service.images;

import java.awt.image.BufferedImage;

/**
 * 图片处理
 */
public abstract class ImageHandler {

    /**
     * 下一个处理链
     */
    private ImageHandler nextHandler;

    /**
     * Handlers form a singly linked chain; a null next handler ends it.
     */
    ImageHandler(ImageHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    /**
     * 进行链式调用
     *
     * @param srcImage 待处理的图片
     * @return 下一个处理链的结果，没有下一个处理链时为null
     */
    BufferedImage doNextHandler(BufferedImage srcImage) {
        // Returns null at the end of the chain, so each dispose falls back to its own result.
        if (nextHandler != null) {
            return nextHandler.dispose(srcImage);
        }
        return null;
    }

    /**
     * Dispose buffered image.
     *
     * @param srcImage the src image
     * @return the buffered image
     */
    public abstract BufferedImage dispose(BufferedImage srcImage);
}
