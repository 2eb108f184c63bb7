/*
 * Watermark step in the image handler chain. It paints a translucent band across the top of the
 * source image, holding the mark text with each '#'-separated piece on its own line. It draws onto
 * the source image in place and hands that same image to the next handler.
 */
package com.torvevio.platform.venus.service.local.service.images;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * 图片加水印
 * <p>
 * {@link MarkStringImageHandler}
 * </p>
 */
public class MarkStringImageHandler extends ImageHandler {

    private String markValue;

    private int fontSize = 20;

    public MarkStringImageHandler(ImageHandler nextHandler, String markValue, int fontSize) {
        super(nextHandler);

        this.markValue = markValue;
        this.fontSize = fontSize;
    }

    @Override
    public BufferedImage dispose(BufferedImage srcImage) {
        Graphics graphics = srcImage.getGraphics();
        // "a#b" yields two lines; with fontSize 20 the band height below is 2 * (20 + 2) = 44
        // pixels.
        String[] markValueLines = markValue.split("#");

        int markImageWidth = srcImage.getWidth();
        int markImageHeight = markValueLines.length * (fontSize + 2);

        BufferedImage markImage = new BufferedImage(markImageWidth, markImageHeight, BufferedImage.TYPE_INT_ARGB);
        // 半透明的水印底色
        for (int withIndex = 0; withIndex < markImageWidth; withIndex++) {
            for (int heightIndex = 0; heightIndex < markImageHeight; heightIndex++) {
                // Only the alpha is written here, so the color stays black and the band is
                // semi-transparent over the picture.
                markImage.getAlphaRaster().setPixel(withIndex, heightIndex, new int[]{100, 20, 20, 20});
            }
        }

        Graphics markGraphics = markImage.createGraphics();
        markGraphics.setFont(new Font("宋体", Font.BOLD, fontSize));
        markGraphics.setColor(new Color(255, 255, 255));
        for (int index = 0; index < markValueLines.length; index++) {
            // The baseline of line i sits at fontSize * (i + 1), so the first line's glyphs fit
            // below the top edge; the leading space indents the text slightly.
            markGraphics.drawString(" " + markValueLines[index], 0, fontSize * (index + 1));
        }
        markGraphics.dispose();
        graphics.drawImage(markImage, 0, 0, null);
        graphics.dispose();

        // The watermarked source image itself is passed on, not a copy.
        BufferedImage nextResults = doNextHandler(srcImage);

        if (nextResults == null) {
            return srcImage;
        }
        return nextResults;
    }
}
