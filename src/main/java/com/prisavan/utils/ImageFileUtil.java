/*
 * Writes a Bitmap as a PNG file in the app's external files directory and returns that File. Both
 * overloads compress the whole bitmap into memory first, then copy the bytes to the file in 100 KB
 * chunks; they differ only in the file name.
 */
package com.prisavan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageFileUtil {

    /**
     * The name is temp plus suffix plus .png, so repeating a suffix overwrites the same file. If
     * any step in the try block fails, the exception is printed and the File is still returned.
     */
    public static File saveBitmapToFile(Bitmap bm, Context context, String suffix) {
        ByteArrayOutputStream baos;// 字节数组输出流
        baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 50, baos);// 压缩位图
        File file = new File(context.getExternalFilesDir("").getPath() + "/temp" + suffix + ".png");
        try {
            file.createNewFile();//创建文件
            FileOutputStream fos = new FileOutputStream(file);
            InputStream bais = new ByteArrayInputStream(baos.toByteArray());
            int ch = 0;
            byte[] buffer = new byte[1024 * 100];
            while ((ch = bais.read(buffer)) != -1) {
                fos.write(buffer, 0, ch);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uses the fixed name temp.png, so each call overwrites the previous file.
     */
    public static File saveBitmapToFile(Bitmap bm, Context context) {
        ByteArrayOutputStream baos;// 字节数组输出流
        baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 50, baos);// 压缩位图
        File file = new File(context.getExternalFilesDir("").getPath() + "/temp" + ".png");
        try {
            file.createNewFile();//创建文件
            FileOutputStream fos = new FileOutputStream(file);
            InputStream bais = new ByteArrayInputStream(baos.toByteArray());
            int ch = 0;
            byte[] buffer = new byte[1024 * 100];
            while ((ch = bais.read(buffer)) != -1) {
                fos.write(buffer, 0, ch);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

}
