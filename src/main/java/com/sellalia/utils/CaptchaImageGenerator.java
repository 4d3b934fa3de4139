/*
 * Draws a captcha bitmap for a given code, and produces random numeric codes to put in it.
 * createCaptchaImage fills a 120x60 RGB_565 bitmap with a light random background. It then
 * scatters 100 short noise strokes in a mid-tone, and draws each character in a darker color with
 * a random size and a random rotation about the image center. The shared Random field drives all
 * drawing, while generateRandomCode uses its own SecureRandom; createCode and createDrawable only
 * forward to these two.
 */
package com.sellalia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 图形验证码生成器
 * <p>
 * 生成带干扰线和随机样式的验证码图片，
 * 使用 Canvas 绘制，支持随机旋转角度和颜色。
 * </p>
 */
public class CaptchaImageGenerator {
    Random random = new Random();

    /**
     * 生成指定范围内的随机整数
     *
     * @param min 最小值（包含）
     * @param max 最大值（不包含）
     * @return 随机整数
     */
    private int randomInt(int min, int max) {
        // Returns a value from min up to max - 1; max must exceed min, because nextInt needs a
        // positive bound.
        return min + random.nextInt(max - min);
    }

    /**
     * 创建验证码图片
     *
     * @param authCode 验证码字符串
     * @return 生成的验证码图片 Drawable
     */
    public BitmapDrawable createCaptchaImage(String authCode) {
        if (authCode == null || authCode.length() == 0) {
            throw new IllegalArgumentException("authCode must be > 0");
        }

        int imgWidth = 120;
        int imgHeight = 60;

        Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new android.graphics.Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(randomColor(200, 250));

        // 填充背景
        canvas.drawRect(0, 0, imgWidth, imgHeight, paint);

        // 绘制干扰线
        paint.setColor(randomColor(160, 200));
        for (int i = 0; i < 100; ++i) {
            final int x = random.nextInt(imgWidth);
            final int y = random.nextInt(imgHeight);
            canvas.drawLine(x, y, x + random.nextInt(15), y + random.nextInt(15), paint);
        }

        // 绘制验证码字符
        final int length = authCode.length();
        // Divides the width into length + 1 equal slots; with 4 characters scaleX is 120 / 5 = 24,
        // and x below places them at 12, 36, 60 and 84.
        final int scaleX = imgWidth / (length + 1);

        final Matrix matrix = new Matrix();

        for (int i = 0; i < length; ++i) {
            char c = authCode.charAt(i);
            final int x = scaleX * i + (scaleX >> 1);
            paint.setColor(randomColor(20, 130));
            paint.setTextSize(this.randomInt(30, 40));

            // The upper bound of randomInt is exclusive, so the angle runs from -30 to 29 degrees.
            // setRotate resets the matrix each time, so rotations do not build up across
            // characters; the pivot (60, 30) is the bitmap center.
            final float rotate = this.randomInt(-30, 30);
            matrix.setRotate(rotate, 60, 30);
            canvas.setMatrix(matrix);

            // 按当前字号计算基线
            final int baseY = (imgHeight + this.getTextHeight(paint) >> 1) - 5;
            // baseY is (imgHeight + textHeight) >> 1 minus 5, since + binds before >>; a text
            // height of 40 gives (60 + 40) / 2 - 5 = 45.
            canvas.drawText(String.valueOf(c), x, baseY, paint);
        }

        return new BitmapDrawable(bitmap);
    }

    private int getTextHeight(Paint paint) {
        android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative above the baseline, so descent - top is the full glyph height; 2 pixels
        // are added on top of it.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * 生成指定范围内的随机颜色
     *
     * @param fc RGB 最小值
     * @param bc RGB 最大值
     * @return 随机颜色值
     */
    private int randomColor(final int fc, final int bc) {
        // Both bounds are capped at 255, and each channel falls in [min, max); after capping, max
        // must still exceed min or nextInt rejects the bound.
        final int min = fc >= 255 ? 255 : fc;
        final int max = bc >= 255 ? 255 : bc;

        final int r = min + random.nextInt(max - min);
        final int g = min + random.nextInt(max - min);
        final int b = min + random.nextInt(max - min);

        return Color.argb(255, r, g, b);
    }

    /**
     * 生成由数字组成的随机验证码字符串
     *
     * @param codeLength 验证码长度
     * @return 验证码字符串
     */
    public String generateRandomCode(int codeLength) {
        if (codeLength < 1) {
            // A length below 1 yields null rather than an empty string, and createCaptchaImage
            // throws IllegalArgumentException if given that null.
            return null;
        }
        final String[] codes = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        final StringBuffer sb = new StringBuffer();
        final SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < codeLength; i++) {
            sb.append(codes[secureRandom.nextInt(codes.length)]);
        }
        return sb.toString();
    }

    public String createCode(int codeLength) {
        return generateRandomCode(codeLength);
    }

    public BitmapDrawable createDrawable(String authCode) {
        return createCaptchaImage(authCode);
    }
}
