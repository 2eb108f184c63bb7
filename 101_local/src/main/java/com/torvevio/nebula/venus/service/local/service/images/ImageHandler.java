/*
 * Base of a chain of image steps: each handler holds an optional next handler, does its own work
 * in dispose, then hands the result on through doNextHandler.
 */
package com.torvevio.nebula.venus.service.local.service.images;

import java.awt.image.BufferedImage;

/**
 * 处理文件流图片类
 */
public abstract class ImageHandler {
    /**
     * 下一个处理器
     */
    private ImageHandler nextHandler;

    /**
     * 构造对象
     * @param nextHandler
     */
    ImageHandler(ImageHandler nextHandler){
        this.nextHandler = nextHandler;
    }

    /**
     * 交给下一个处理器处理，没有下一个处理器时返回null
     * @param srcImage
     * @return
     */
    BufferedImage doNextHandler(BufferedImage srcImage){
        if(nextHandler != null){
            return nextHandler.dispose(srcImage);
        }
        return null;
    }

    /**
     * 处理图片对象流
     * @param srcImage
     * @return
     */
    public abstract BufferedImage dispose(BufferedImage srcImage);
}
