/*
 * Static helpers for files and names: creating and deleting paths on disk, splitting off
 * extensions, and building file names from the current time plus a random number.
 */
package com.obreto.zhuanhuan.util;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtils {


    /**
     * Returns a Chinese status message instead of a boolean, meaning failure, success or already
     * present. When the path exists as a regular file, mkdirs is still tried, and because it
     * returns false for an existing path this branch reports failure.
     */
    public static String createDir(String dirPath){
        File file = new File(dirPath);
        if (!file.exists()) {//如果文件夹不存在
            boolean mkdir = file.mkdirs();//建立文件夹
            if (!mkdir) {
                return "创建文件夹失败";
            }else {
                return "创建文件夹成功";
            }
        }else {
            if(file.isFile()){
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    return "创建文件夹失败";
                }else {
                    return "创建文件夹成功";
                }
            }
        }
        return "文件夹已存在，无需创建";
    }


    /**
     * Returns true for a null or empty path and for a path that does not exist, so false only
     * means that an existing path could not be deleted, as with a non-empty directory.
     */
    public static boolean deleteFile(String path){
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }



    /**
     * 生成根据时间戳生成的文件名
     */
    public static String generateTimestampName() {
        return generateFileName("yyyyMMdd_HHmmss");
    }


    /**
     * 获取文件的后缀，没有后缀时返回空串
     * @param filePath 文件路径
     */
    public static String getFileExtension(String filePath) {
        // The result keeps the dot, so "a/b.txt" gives ".txt". A dot in a directory name counts
        // too, so "a.b/c" gives ".b/c".
        int dot = filePath.lastIndexOf(".");
        return dot < 0 ? "" : filePath.substring(dot);
    }


    /**
     * 去掉文件名的后缀，没有后缀时原样返回
     * @param fileName 文件名
     */
    public static String removeExtension(String fileName) {
        int dot = fileName.lastIndexOf(".");
        // The dot > 0 test leaves names that start with a dot whole, so ".gitignore" stays as it
        // is while "a.txt" becomes "a".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }


    /**
     * 获取文件名。按格式化的当前时间加下划线再加5位随机数
     * @param pattern 时间格式，为空时使用 yyyyMMdd
     */
    public static String generateFileName(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyyMMdd";
        }
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();

        String times = format.format(calendar.getTime());
        Random random = new Random();
        // nextDouble lies in [0,1), so the value falls between 10000 and 99999 and always has five
        // digits; a draw of 0.5 gives 55000.
        int randomNumber = (int) ((90000 * random.nextDouble()) + 10000);

        return times + "_" + randomNumber;
    }


}
