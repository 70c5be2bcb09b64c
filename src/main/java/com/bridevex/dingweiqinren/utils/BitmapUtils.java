/*
 * Turns a Bitmap into JPEG bytes, either to find a quality setting that brings the output towards
 * 100 KB or to produce a Base64 string at full quality. Each method compresses into its own
 * in-memory stream and closes it afterwards.
 */
package com.bridevex.dingweiqinren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridevex.framework.rt.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 根据给定的数值压缩,100%不压缩，10%压缩
     * @param image 要压缩的bitmap图片对象
     * @param percent 压缩率
     * @return 压缩后的比例
     */
    public static int zipBitmap(Bitmap image, int percent) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, percent, baos);
        byte[] imageData = baos.toByteArray();

        // Integer division means only outputs of at least 103424 bytes (101 KB) trigger another
        // pass, and at percent 10 one more pass still runs at 0. Example: starting at 100, 250 KB
        // at quality 100 and 90 KB at 90 returns 90.
        if (imageData.length / 1024 > 100.0 && percent >= 10) { // 压缩后大于100K且质量还能降10,继续压缩
            percent -= 10;// 每次递减10%
            percent = zipBitmap(image, percent); // 递归调用
        }

        try { // 关闭流
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        return percent;
    }

    /**
     * Quality 100 keeps the most detail, so the string can be large; the bytes are encoded by the
     * framework's BASE64Encoder.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] bitmapBytes = baos.toByteArray();
        String result = new BASE64Encoder().encode(bitmapBytes);

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
