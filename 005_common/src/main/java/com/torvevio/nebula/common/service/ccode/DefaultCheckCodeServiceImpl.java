/*
 * Renders a one-time check code as a PNG image. The code text comes from ValidateCodeService under
 * a fixed subsystem key. Each character is drawn in a random colour over a light grey background,
 * then ten random lines and a dense layer of single-pixel noise are painted on top.
 * generateByBase64 returns the same bytes as a Base64 string. match sends the user's answer back
 * to ValidateCodeService under the same subsystem key, so a code is looked up under the key it was
 * stored with.
 */
package com.torvevio.nebula.common.service.ccode;

import com.torvevio.nebula.common.service.vcode.ValidateCodeService;
import com.torvevio.nebula.common.service.vcode.ValidateCodeType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultCheckCodeServiceImpl implements CheckCodeService {

    /**
     * Shared by generate and match; changing it on one side only would make match look up codes
     * under a different key than generate stored them with.
     */
    private static final String CHECKCODE_SUBSYSTEM = "loginCheck";
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCheckCodeServiceImpl.class);

    @Autowired
    private ValidateCodeService validateCodeService;

    @Override
	public byte[] generate(String userid, int size, int width, int height) {
        // The trailing 300000 is passed through unchanged, and the number of characters drawn
        // follows the length of the returned string rather than size.
        String currentCode = validateCodeService.generate(userid, DefaultCheckCodeServiceImpl.CHECKCODE_SUBSYSTEM, size, ValidateCodeType.IGNORE_CHAR, 300000);
        int currentSize = currentCode.length();
        BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = buffImg.createGraphics();
        // 设置背景色
        graphics.setColor(new Color(240, 240, 240));
        graphics.fillRect(0, 0, width, height);
        // 设置字体
        Font currentFont = new Font("Arial", Font.ITALIC, (int) (height * 0.75F));
        graphics.setFont(currentFont);
        // 以随机颜色逐个绘制验证码字符
        int preWidth = width / (currentSize + 2);
        for (int index = 0; index < currentSize; index++) {
            Character currentChar = currentCode.charAt(index);
            graphics.setColor(this.getRandomColor());
            graphics.drawString(currentChar.toString(), (index + 1) * preWidth, (int) (height * 0.75));
        }
        
        // 添加10个随机干扰线
        Random pointRandom = new Random();
        for (int i = 0; i < 10; i++) {
            graphics.setColor(this.getRandomColor());
            // Start points fall in the top-left quarter; Random.nextInt needs a positive bound, so
            // a width or height below 2 makes this throw.
            graphics.drawLine(pointRandom.nextInt(width / 2), pointRandom.nextInt(height / 2), pointRandom.nextInt(width), pointRandom.nextInt(height));
        }
        
        // 在验证码图片中添加1/3个点数的噪音干扰
        int many = width * height / 3;
        for (int i = 0; i < many; i++) {
            graphics.setColor(this.getRandomColor());
            graphics.fillRect(pointRandom.nextInt(width), pointRandom.nextInt(height), 1, 1);
        }
        graphics.dispose();
        
        byte[] result = null;
        try (ByteArrayOutputStream boutput = new ByteArrayOutputStream();) {
            try (BufferedOutputStream bos = new BufferedOutputStream(boutput);) {
                ImageIO.write(buffImg, "png", bos);
                result = boutput.toByteArray();
            }
        } catch (IOException e) {
            // ImageIO I/O errors are logged and rethrown unchecked, so callers get an exception
            // rather than a byte array.
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return result;
	}

    /**
     * 获取随机颜色
     *
     * @return
     */
    private Color getRandomColor() {
        // A fresh Random on every call; nextInt(255) gives each channel a value from 0 to 254.
        Random random = new Random();
        int r = random.nextInt(255);
        int g = random.nextInt(255);
        int b = random.nextInt(255);
        return new Color(r, g, b);
    }

    @Override
    public String generateByBase64(String userid, int size, int width, int height) {
        byte[] contents = this.generate(userid, size, width, height);
        if(contents == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(contents);
    }

    @Override
    public boolean match(String userid, String original) {
        // A blank user id or a blank answer is rejected here without consulting
        // ValidateCodeService.
        if(StringUtils.isBlank(userid)) {
            return false;
        }
        if(StringUtils.isBlank(original)) {
            return false;
        }
        return validateCodeService.match(userid, DefaultCheckCodeServiceImpl.CHECKCODE_SUBSYSTEM, original);
    }

}
