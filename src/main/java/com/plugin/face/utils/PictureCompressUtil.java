/*
 * Saves a bitmap as a JPEG under the app's internal files directory and returns its path, or null
 * on any exception. The target folder is emptied first. Then JPEG quality drops in steps of 5
 * until the encoded size meets the kilobyte limit. deleteFile walks a directory tree and deletes
 * its files, leaving the directories in place.
 */
package com.plugin.face.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * <b>功能描述：</b>生成图片<br>
 */
public class PictureCompressUtil {

    /**
     * 压缩图片并生成
     * 返回文件路径
     * fileForder 内部存储文件夹名称例：/JHMobile/face/temp/ (直接拼接在内部存储路径之后)
     *
     * @param context
     * @param bitmap
     * @param fileForder
     * @param kb
     * @return
     */
    public static String compressAndGenImage(Context context, Bitmap bitmap, String fileForder, int kb) {
        String path = null;
        File file;
        String fileName;
        FileOutputStream out = null;
        try {
            String rootPath = context.getFilesDir().getAbsolutePath();
            String fileDir = rootPath + fileForder;
            File folder = new File(fileDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Clearing the folder on every call means only the newest image remains; paths
            // returned earlier no longer exist.
            deleteFile(folder);
            fileName = UUID.randomUUID() + ".jpg";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //质量压缩方法，把bitmap压缩到baos中，100表示不压缩，把压缩后的数据存放到baos中
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // The kilobyte count uses integer division, so with kb 50 any encoding under 52,224
            // bytes (51 KB) passes.
            while ( baos.toByteArray().length / 1024 > kb) {
                //清除baos
                baos.reset();
                //每次都减少5
                options -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            //压缩好后写入文件中
            file = new File(folder, fileName);
            out = new FileOutputStream(file);
            out.write(baos.toByteArray());
            out.flush();
            // The path is set only after the write and flush succeed; an exception before this
            // leaves it null.
            path = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }


    /**
     * Subdirectories are emptied recursively but not removed; a null or missing path only logs an
     * error.
     */
    public static void deleteFile(File path) {

        if (path != null && path.exists()) { // 判断是否存在
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files) { // 遍历目录下所有的文件
                    String name = path.getName();
                    System.out.println(name);
                    if (file.isDirectory()) { // 判断是否文件夹
                        deleteFile(file);
                    } else {
                        file.delete(); // 删除文件
                    }
                }
            }
        } else {
            Log.e("deleteFile", "文件删除失败,请检查文件路径是否正确");
        }
    }
}
