/*
 * Provides static file helpers for audio transcription: recursive deletion, splitting paths by the
 * last '/' and '.', directory creation, copying from a path or content uri, and whole-file reads.
 * Failures are logged and reported through return values (-1, false, null or an empty array)
 * instead of being thrown. The one exception is copy, which lets IOException pass to its two
 * callers, and both of them catch it.
 */
package com.huawei.hms.mlsdk.aft.util;

import android.net.Uri;
import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 音频文件转写的文件工具类
 */
public final class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * 删除文件，目录则递归删除
     *
     * @param file 文件或目录
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so only directories recurse. Children go first
        // because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (!file.delete()) {
            Logger.error(TAG, "delete file failed");
        }
    }

    /**
     * 路径中最后一个分隔符后的文件名
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1 and the whole string is returned, so "a.mp3" stays
        // "a.mp3". A trailing '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 文件名的扩展名（不含点），没有时为null
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // The last dot decides, so "a.tar.gz" gives "gz", ".cfg" gives "cfg", and "a." gives ""
        // rather than null.
        return dot < 0 ? null : name.substring(dot + 1);
    }

    /**
     * 去掉文件名的扩展名
     */
    public static String removeExtension(String name) {
        return getPathWithoutExtension(name);
    }

    /**
     * 去掉路径中文件名的扩展名
     */
    public static String getPathWithoutExtension(String path) {
        String extension = getExtension(path);
        // Cuts the extension together with its dot: "/x/a.mp3" becomes "/x/a". A dot only in a
        // directory name, as in "/x.d/a", is ignored because getExtension looks only at the file
        // name.
        return extension == null ? path : path.substring(0, path.length() - extension.length() - 1);
    }

    /**
     * 创建目录
     *
     * @param dir 目录路径
     * @return 0 成功（含目录已存在），-1 失败
     */
    public static int createDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return -1;
        }
        File file = new File(dir);
        // An existing directory counts as success. An existing plain file at that path fails,
        // since it is not a directory and mkdirs returns false.
        return file.isDirectory() || file.mkdirs() ? 0 : -1;
    }

    /**
     * 把 file:// 或 content:// URI（无scheme时按路径）指向的文件复制到 dest
     */
    public static boolean copyUriFile(String uri, String dest) {
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(dest)) {
            return false;
        }
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        // A string with no scheme is treated as a plain path, e.g. "/sdcard/a.mp3", and is copied
        // straight from the file system.
        if (scheme == null || "file".equals(scheme)) {
            return copyFile(parsed.getPath(), dest);
        }
        try (InputStream in = AppUtils.getContentResolver().openInputStream(parsed)) {
            // A null stream from the resolver yields false without creating dest.
            return in != null && copy(in, dest);
        } catch (IOException | SecurityException e) {
            Logger.error(TAG, "copyUriFile failed");
            return false;
        }
    }

    public static boolean copyFile(String src, String dest) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, dest);
        } catch (IOException e) {
            Logger.error(TAG, "copyFile failed");
            return false;
        }
    }

    private static boolean copy(InputStream in, String dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        return true;
    }

    /**
     * 读取整个文件，失败时为空数组
     */
    public static byte[] readBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return new byte[0];
        }
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            Logger.error(TAG, "readBytes failed");
            return new byte[0];
        }
    }
}
