/*
 * Appends one timestamped line per call to a text file in Downloads/log/<app package name> on
 * shared external storage, with a numeric flag choosing the file. The package directory and its
 * parent are created when the package directory is missing, and the file is created when it is not
 * yet a regular file, before it is opened in append mode. Every exception is caught and printed
 * inside the method, so callers never see a failure and cannot tell whether the line was written.
 */
package com.sellalia.utils;

import android.os.Environment;

import com.sellalia.common.app.QlMobileApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFileWriter {

    /**
     * @param content 文件内容
     * @param flag    文件标识（1表示rzlog 2表示hqlog 3表示zxlog 4表示qqlog 5表示gplog）
     */
    public static void writeLog(String content, int flag) {
        try {
            String packageName = QlMobileApp.getInstance().getContext().getPackageName();
            String strDownPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            strDownPath = strDownPath + "/" + "log";
            strDownPath = strDownPath + "/" + packageName;
            File strDowndir = new File(strDownPath);
            if (!strDowndir.exists()) {
                strDowndir = new File(strDownPath).getParentFile();
                // mkdir creates only the last directory, so Downloads/log is created first and
                // the package directory after it.
                strDowndir.mkdir();
                strDowndir = new File(strDownPath);
                strDowndir.mkdir();
            }
            // A flag outside 1 to 5 leaves filePath null; new File(null) then throws
            // NullPointerException, which the outer catch prints, and nothing is written.
            String filePath = null;
            if (flag == 1) {
                filePath = strDownPath + "/" + "rzlog.txt";
            } else if (flag == 2) {
                filePath = strDownPath + "/" + "hqlog.txt";
            } else if (flag == 3) {
                filePath = strDownPath + "/" + "zxlog.txt";
            } else if (flag == 4) {
                filePath = strDownPath + "/" + "qqlog.txt";
            } else if (flag == 5) {
                filePath = strDownPath + "/" + "gplog.txt";
            }
            // No separator is added: with content "login ok" the line is the DateUtils.formatNow()
            // text immediately followed by "login ok" and CRLF.
            String insertInfo = DateUtils.formatNow() + content + "\r\n";
            //如果文件不存在则创建文件
            File logFile = new File(filePath);
            if (!logFile.isFile()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileWriter fw = null;
            try {
                // The true argument opens in append mode, so earlier lines stay.
                fw = new FileWriter(filePath, true);
                fw.write(insertInfo);
                fw.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
