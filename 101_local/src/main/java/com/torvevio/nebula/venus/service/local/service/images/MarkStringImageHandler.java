/*
 * Writes one or more lines of bold white text over a translucent band along the bottom of the
 * image, then passes the same image down the chain.
 */
package com.torvevio.nebula.venus.service.local.service.images;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * 处理图片的类
 */
public class MarkStringImageHandler extends ImageHandler {
    /**
     * 需要写到图片上的内容
     */
    private String markValue;

    /**
     * 字体大小
     */
    private int fontSize = 20;

    /**
     * 构造对象
     * @param nextHandler
     * @param markValue
     * @param fontSize
     */
    public MarkStringImageHandler(ImageHandler nextHandler, String markValue, int fontSize) {
        super(nextHandler);
        this.markValue = markValue;
        this.fontSize = fontSize;
    }

    @Override
    public BufferedImage dispose(BufferedImage srcImage) {
        Graphics graphics = srcImage.getGraphics();
        // Lines are split on the literal <br>. The band is fontSize + 2 pixels high per line and
        // is clamped so it never starts above the top of the image.
        String [] markValueLines = markValue.split("<br>");
        int height = srcImage.getHeight();
        int markImageWidth = srcImage.getWidth();
        int markImageHeight = markValueLines.length * (fontSize + 2);
        // A new ARGB image starts fully transparent, so once the overlay is drawn, only the bottom
        // band set below covers the photo.
        BufferedImage markImage = new BufferedImage(markImageWidth, height, BufferedImage.TYPE_INT_ARGB);
        for(int widthIndex = 0; widthIndex < markImageWidth; widthIndex++){
            int heightIndex = height - markImageHeight;
            heightIndex = heightIndex < 0 ? 0 : heightIndex;
            for(; heightIndex < height; heightIndex++){
                //透明
                markImage.getAlphaRaster().setPixel(widthIndex,heightIndex,new int[]{100,20,20,20});
            }
        }
        Graphics markGraphics = markImage.createGraphics();
        markGraphics.setFont(new Font(null, Font.BOLD, fontSize));
        //白色
        markGraphics.setColor(new Color(255,255,255));
        int stringIndex = 0;
        // Lines are drawn in order, top to bottom, with baselines stepping down to the image
        // bottom: with 3 lines, fontSize 20 and height 300, the baselines are 259, 279 and 299.
        for(int index = (markValueLines.length - 1); index >= 0; index--){
            int y = height - (fontSize * index + 1);
            y = y <0 ? 0 : y;
            markGraphics.drawString(" " + markValueLines[stringIndex ++], 0, y);
        }
        markGraphics.dispose();
        // Drawing through the source's own graphics changes srcImage in place, and that same
        // object is returned or forwarded.
        graphics.drawImage(markImage, 0, 0, null);
        graphics.dispose();
        BufferedImage nextResults = this.doNextHandler(srcImage);
        if(nextResults == null){
            return srcImage;
        } else {
            return nextResults;
        }
    }
}
