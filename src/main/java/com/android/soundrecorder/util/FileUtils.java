/*
 * Static helpers for recording files. They look up a FileInfo by path, first in the recording
 * database and then among the loaded call recordings, and they build the recording directory and
 * the engine file URI. They also derive display names and unique names for cut copies, and they
 * check, list or delete files and directories. No state is kept. A null or empty path gives null,
 * an empty string, zero, an empty list or false, as each method shows.
 */
package com.android.soundrecorder.util;

import android.net.Uri;
import android.text.TextUtils;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 录音文件工具类：录音目录、文件名、文件检查与删除。
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 可剪辑录音的最短时长(ms)，与剪辑界面起止游标的最小间隔一致
     */
    private static final long MIN_EDIT_DURATION = 1000L;

    /**
     * 语音转写只支持m4a录音
     */
    private static final String RECOGNIZE_SUFFIX = ".m4a";

    private FileUtils() {
    }

    /**
     * 按路径查找录音信息：先查录音数据库，再查已加载的通话录音。
     *
     * @param path 录音文件路径
     * @return 录音信息，找不到时为null
     */
    public static FileInfo findFileInfoByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInfo info = NormalRecorderDatabaseHelper.getInstance().getRecIdFileInfo(path);
        // The database comes first, and the call cache is asked only when the database has no
        // entry; the cache's empty Optional becomes null.
        return info != null ? info : FileListCache.getInstance().findFromCalls(path).orElse(null);
    }

    /**
     * 交给语音转写引擎的文件URI（file://），引擎按此URI读取录音。
     *
     * @param path 录音文件路径
     * @return URI字符串，路径为空时为空串
     */
    public static String getFileUriToAi(String path) {
        return TextUtils.isEmpty(path) ? "" : Uri.fromFile(new File(path)).toString();
    }

    /**
     * 录音目录：当前存储根目录 + /Sounds/，以分隔符结尾。
     */
    public static String getRecordDirAbsPath() {
        return RemainingTimeCalculator.getInstance().getSdcardDirectory() + Config.RECORD_DIR_PATH;
    }

    public static boolean checkFilePath(String path) {
        return !TextUtils.isEmpty(path) && checkFile(new File(path));
    }

    public static boolean checkFile(File file) {
        return file != null && file.isFile();
    }

    /**
     * 路径中的文件名（不含扩展名），如 "/x/Sounds/a.m4a" 得到 "a"。
     */
    public static String getFileShowNameFromPath(String path) {
        return TextUtils.isEmpty(path) ? "" : getFileShowName(new File(path).getName());
    }

    /**
     * 去掉扩展名的显示名，如 "a.m4a" 得到 "a"；以点开头或没有点的名字原样返回。
     */
    public static String getFileShowName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, and dot > 0 keeps names that start with a dot whole:
        // ".nomedia" stays as it is, and "a.b.m4a" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isSupportRecognize(String fileName) {
        // Lowercased with English rules, so "A.M4A" passes whatever the device locale.
        return fileName != null && fileName.toLowerCase(Locale.ENGLISH).endsWith(RECOGNIZE_SUFFIX);
    }

    /**
     * 目录下符合过滤条件的文件数，目录不存在时为0。
     */
    public static int getFileCount(String dir, FilenameFilter filter) {
        // File.list gives null for a missing path, a plain file or a read error, and each of these
        // counts as 0.
        String[] names = TextUtils.isEmpty(dir) ? null : new File(dir).list(filter);
        return names == null ? 0 : names.length;
    }

    /**
     * 剪辑后文件的显示名：与已有名字（忽略扩展名）不重复时用原名，否则依次加 "_1"、"_2"……
     *
     * @param existNames 已有的文件名或显示名
     * @param fileName   原文件名
     * @return 不重复的显示名
     */
    public static String getCutName(List<String> existNames, String fileName) {
        String baseName = getFileShowName(fileName);
        // Existing names are compared without their extensions, so a name with another extension
        // still counts as taken.
        Set<String> names = (existNames == null ? Collections.<String>emptyList() : existNames).stream()
                .map(FileUtils::getFileShowName).collect(Collectors.toSet());
        String cutName = baseName;
        // Example: existing names ["a.m4a", "a_1.aac"] and fileName "a.m4a" give the set {a, a_1}.
        // Both a and a_1 are taken, so the result is a_2.
        for (int i = 1; names.contains(cutName); i++) {
            cutName = baseName + "_" + i;
        }
        return cutName;
    }

    /**
     * 目录下的文件名列表，目录不存在时为空列表。
     */
    public static List<String> getFilesInDirectory(File dir) {
        String[] names = dir == null ? null : dir.list();
        // A new ArrayList is returned each time, so callers may add to it or remove from it.
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    /**
     * 录音时长不少于1秒才能剪辑。
     */
    public static boolean checkIsEditable(FileInfo fileInfo) {
        // A recording of exactly 1000 ms is editable; one of 999 ms is not.
        return fileInfo != null && fileInfo.getDuration() >= MIN_EDIT_DURATION;
    }

    /**
     * @return 文件已删除或本就不存在时为true
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A failed delete still counts as success when the file is gone afterwards.
        return file.delete() || !file.exists();
    }

    /**
     * 删除文件，或递归删除目录及其内容。
     */
    public static boolean deleteFileOrDirectory(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, which ends the recursion. Failures on children are
        // not returned, but they leave the directory non-empty, so its own delete then fails.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        boolean isDeleted = file.delete();
        if (!isDeleted) {
            HwLog.warn(TAG, "deleteFileOrDirectory failed");
        }
        return isDeleted;
    }

    /**
     * child 是否为 parent 本身或位于其下（按路径逐级比较）。
     */
    public static boolean startsWith(File child, File parent) {
        if (child == null || parent == null) {
            return false;
        }
        // Absolute, normalized paths are compared by whole name elements. "/a/x/../b" lies under
        // "/a", "/a/bc" does not lie under "/a/b", and a path counts as inside itself.
        return child.getAbsoluteFile().toPath().normalize()
                .startsWith(parent.getAbsoluteFile().toPath().normalize());
    }
}
