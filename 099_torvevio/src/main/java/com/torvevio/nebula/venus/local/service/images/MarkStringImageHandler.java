/*
 * Draws a text watermark into the given image itself: a translucent band across its top, one white
 * bold line per '#'-separated segment, then passes the marked image down the chain and returns the
 * next result if any.
 */
package com.torvevio.nebula.venus.local.service.images;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class MarkStringImageHandler extends ImageHandler {

    //水印内容 使用#分割成多行
    private String markValue;

    /**
     * The constructor always replaces this default.
     */
    private int fontSize = 20;

    public MarkStringImageHandler(ImageHandler nextHandler, String markValue, int fontSize) {
        super(nextHandler);
        this.markValue = markValue;
        this.fontSize = fontSize;
    }

    @Override
    public BufferedImage dispose(BufferedImage srcImage) {
        Graphics graphics = srcImage.getGraphics();
        // split drops trailing empty segments, so "a#b#" yields two lines.
        String[] markValueLines = markValue.split("#");
        int mongoliaImageWidth = srcImage.getWidth();
        // Each line gets fontSize + 2 pixels of height; three lines at size 20 give a 66-pixel
        // band.
        int mongoliaImageHeight = markValueLines.length * (this.fontSize + 2);
        BufferedImage mongoliaImage = new BufferedImage(mongoliaImageWidth, mongoliaImageHeight, BufferedImage.TYPE_INT_ARGB);
        // Sets the band's alpha pixel by pixel so it stays partly transparent over the photo.
        for (int withIndex = 0; withIndex < mongoliaImageWidth; withIndex++) {
            for (int heightIndex = 0; heightIndex < mongoliaImageHeight; heightIndex++) {
                mongoliaImage.getAlphaRaster().setPixel(withIndex, heightIndex, new int[]{100, 20, 20, 20});
            }
        }
        Graphics mongoliaGraphics = mongoliaImage.createGraphics();
        mongoliaGraphics.setFont(new Font(null, Font.BOLD, this.fontSize));
        mongoliaGraphics.setColor(new Color(255, 255, 255));
        for (int index = 0; index < markValueLines.length; index++) {
            // Baselines fall at fontSize, 2*fontSize and so on (20, 40, 60 at size 20), and each
            // line is prefixed with a space.
            mongoliaGraphics.drawString(" " + markValueLines[index], 0, this.fontSize * (index + 1));
        }
        mongoliaGraphics.dispose();
        // The band goes at the top-left of srcImage, so the caller's image is changed.
        graphics.drawImage(mongoliaImage, 0, 0, null);
        graphics.dispose();
        BufferedImage nextResults = doNextHandler(srcImage);
        if (nextResults == null) {
            return srcImage;
        } else {
            return nextResults;
        }
    }

}
