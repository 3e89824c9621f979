/*
 * Keeps the internal and SD card roots in static fields set by the storage setup, and a singleton
 * that picks the recording root and turns free space or a caller's file size cap into seconds of
 * recording. switchStoragePath should run before recording so getSdcardDirectory points at the
 * chosen root. timeRemaining reads that root and records which limit applied, which
 * currentLowerLimit reports afterwards. The path helpers convert between the O and P forms of SD
 * card paths.
 */
package com.android.soundrecorder.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 录音存储路径管理及剩余录音时长计算。
 * 内部存储为主存储（模拟卷），外部存储为可移除的SD卡；没有SD卡时外部存储与内部存储相同
 * （见 RecorderUtils.initStorage）。
 */
public final class RemainingTimeCalculator {
    /**
     * 剩余时长受调用方限定的文件大小限制
     */
    public static final int FILE_SIZE_LIMIT = 1;

    /**
     * 剩余时长受存储空间限制
     */
    public static final int DISK_SPACE_LIMIT = 2;

    private static final String TAG = "RemainingTimeCalculator";

    /**
     * SD卡路径的两种形式：旧版本(O)记录的是卷的挂载路径 /mnt/media_rw/卷名，P及以后为 /storage/卷名
     */
    private static final String STORAGE_PREFIX_AT_O = "/mnt/media_rw/";
    private static final String STORAGE_PREFIX_AT_P = "/storage/";
    private static final String EMULATED_PREFIX = "/storage/emulated/";

    /**
     * 存储保留空间，可用空间低于此值视为存储已满
     */
    private static final long RESERVED_BYTES = 10L * 1024 * 1024;

    /**
     * 未设置码率时按 128kbps 估算
     */
    private static final int DEFAULT_BIT_RATE = 128000;

    /**
     * Eager singleton; instance methods are synchronized on it, while the static roots rely on
     * volatile.
     */
    private static final RemainingTimeCalculator INSTANCE = new RemainingTimeCalculator();

    /**
     * Starts as the primary shared storage root and can be replaced through setInternalStorage.
     */
    private static volatile String sInternalStorage = Environment.getExternalStorageDirectory().getPath();
    private static volatile String sExternalStorage;

    /**
     * Null until chosen; getSdcardDirectory falls back to internal storage whenever this matches
     * neither current root.
     */
    private String mStoragePath;
    private int mBitRate = DEFAULT_BIT_RATE;
    private File mLimitFile;
    private long mFileSizeLimit;
    /**
     * Rewritten by each timeRemaining call and reset to DISK_SPACE_LIMIT by reset.
     */
    private int mLowerLimit = DISK_SPACE_LIMIT;

    private RemainingTimeCalculator() {
    }

    public static RemainingTimeCalculator getInstance() {
        return INSTANCE;
    }

    public static String getInternalStorage() {
        return sInternalStorage;
    }

    public static void setInternalStorage(String path) {
        sInternalStorage = path;
    }

    public static String getExternalStorage() {
        return sExternalStorage;
    }

    public static void setExternalStorage(String path) {
        sExternalStorage = path;
    }

    /**
     * 内部存储存在且与外部存储不同（相同时按外部存储处理，避免重复扫描）。
     */
    public static boolean hasInternalStorage() {
        // When both roots are the same path, this and hasExternalStorage are both false.
        return sInternalStorage != null && !sInternalStorage.equals(sExternalStorage);
    }

    /**
     * 存在与内部存储不同的外部存储（SD卡）。
     */
    public static boolean hasExternalStorage() {
        return sExternalStorage != null && !sExternalStorage.equals(sInternalStorage);
    }

    /**
     * 另一个存储的根目录：路径在内部存储下时为外部存储，否则为内部存储；没有SD卡时为null。
     */
    public static String getOtherStorage(String path) {
        if (path == null || !hasExternalStorage()) {
            return null;
        }
        // Example: with internal "/storage/emulated/0", a path under it maps to the SD card root;
        // any other path maps to the internal root.
        return isUnder(path, sInternalStorage) ? sExternalStorage : sInternalStorage;
    }

    public static File getLocalPath(String path) {
        // A null path becomes an empty File path instead of throwing.
        return new File(path == null ? "" : path);
    }

    /**
     * 是否为旧版本(O)形式的SD卡路径。
     */
    public static boolean isExternalStorageAtO(String path) {
        return path != null && path.startsWith(STORAGE_PREFIX_AT_O);
    }

    /**
     * 是否为P及以后形式的SD卡路径（/storage/ 下且非模拟卷）。
     */
    public static boolean isExternalStorageAtP(String path) {
        return path != null && path.startsWith(STORAGE_PREFIX_AT_P) && !path.startsWith(EMULATED_PREFIX);
    }

    /**
     * 旧版本(O)形式的SD卡路径转为当前形式，其他路径原样返回。
     */
    public static String externalStorageReplacePath(String path) {
        // Example: "/mnt/media_rw/ABCD-1234/a.amr" becomes "/storage/ABCD-1234/a.amr".
        return isExternalStorageAtO(path)
                ? STORAGE_PREFIX_AT_P + path.substring(STORAGE_PREFIX_AT_O.length()) : path;
    }

    /**
     * 当前形式的SD卡路径转为旧版本(O)形式，用于查找按旧路径保存的记录；其他路径原样返回。
     */
    public static String externalStorageReplacePathAtO(String path) {
        return isExternalStorageAtP(path)
                ? STORAGE_PREFIX_AT_O + path.substring(STORAGE_PREFIX_AT_P.length()) : path;
    }

    private static boolean isUnder(String path, String root) {
        // The separator is appended so that a root such as "/storage/emulated/0" does not match
        // "/storage/emulated/01".
        return root != null && (path.equals(root) || path.startsWith(root + File.separator));
    }

    private static long availableBytes(String path) {
        // An empty path counts as zero bytes, so the space checks below see a full disk.
        return TextUtils.isEmpty(path) ? 0L : new File(path).getUsableSpace();
    }

    /**
     * 清除文件大小限制。
     */
    public synchronized void reset() {
        mLimitFile = null;
        mFileSizeLimit = 0L;
        mLowerLimit = DISK_SPACE_LIMIT;
    }

    public synchronized void setFileSizeLimit(File file, long fileSizeLimit) {
        mLimitFile = file;
        mFileSizeLimit = fileSizeLimit;
    }

    /**
     * @param bitRate 录音码率(bit/s)
     */
    public synchronized void setBitRate(int bitRate) {
        // Zero or negative rates fall back to 128 kbps.
        mBitRate = bitRate > 0 ? bitRate : DEFAULT_BIT_RATE;
    }

    /**
     * 剩余可录时长(秒)：取存储空间（扣除保留空间）与文件大小限制中较小者，按码率折算；
     * 超出限制时为负数，此时 currentLowerLimit() 给出受哪种限制。
     */
    public synchronized long timeRemaining() {
        // Integer bytes per second; the floor of 1 avoids division by zero for rates under 8, e.g.
        // rate 1 gives 1/8 = 0 and then 1.
        long bytesPerSecond = Math.max(mBitRate / 8, 1);
        // Example: 128000 bit/s is 16000 B/s; with 1 GiB usable, (1073741824 − 10485760) / 16000 =
        // 66453 s. Below the reserve the result is negative, e.g. 0 bytes gives −655.
        long remaining = (availableBytes(getSdcardDirectory()) - RESERVED_BYTES) / bytesPerSecond;
        mLowerLimit = DISK_SPACE_LIMIT;
        // The file cap counts only when a file and a positive limit are both set.
        if (mLimitFile != null && mFileSizeLimit > 0) {
            // Example: a 10000000-byte cap on a 2000000-byte file gives 8000000 / 16000 = 500 s,
            // which wins if smaller and sets FILE_SIZE_LIMIT.
            long fileRemaining = (mFileSizeLimit - mLimitFile.length()) / bytesPerSecond;
            if (fileRemaining < remaining) {
                mLowerLimit = FILE_SIZE_LIMIT;
                remaining = fileRemaining;
            }
        }
        return remaining;
    }

    /**
     * @return 最近一次 timeRemaining() 受哪种限制：FILE_SIZE_LIMIT 或 DISK_SPACE_LIMIT
     */
    public synchronized int currentLowerLimit() {
        return mLowerLimit;
    }

    /**
     * 选择录音存储：优先内部存储，内部存储已满且SD卡有空间时用SD卡。
     */
    public synchronized void switchStoragePath() {
        // Internal storage is set first, so the diskSpaceAvailable() call below checks internal
        // storage and not a previous choice.
        mStoragePath = sInternalStorage;
        // The SD card is used only when it exists, internal storage is past its reserve, and the
        // card still has space beyond its own reserve.
        if (hasExternalStorage() && !diskSpaceAvailable() && diskSpaceAvailable(sExternalStorage, 0L)) {
            mStoragePath = sExternalStorage;
        }
        HwLog.info(TAG, "switchStoragePath: " + mStoragePath);
    }

    /**
     * 当前录音存储的根目录（不以分隔符结尾）；存储变化后不再可用时回到内部存储。
     */
    public synchronized String getSdcardDirectory() {
        // Catches a root that vanished, e.g. an SD card removed after it was chosen.
        if (mStoragePath == null || !(mStoragePath.equals(sInternalStorage) || mStoragePath.equals(sExternalStorage))) {
            mStoragePath = sInternalStorage;
        }
        return mStoragePath;
    }

    public boolean diskSpaceAvailable() {
        return diskSpaceAvailable(getSdcardDirectory(), 0L);
    }

    /**
     * @return path 所在存储扣除保留空间后是否还能容纳 bytes 字节
     */
    public boolean diskSpaceAvailable(String path, long bytes) {
        // Strict comparison: exactly the reserve plus bytes counts as full.
        return availableBytes(path) - RESERVED_BYTES > bytes;
    }

    /**
     * 路径不在本机任一存储下（如备份自其他设备的SD卡），恢复时需换到本机存储。
     */
    public boolean isFileNeedChangeStorageDir(String path) {
        // An empty path never needs moving.
        return !TextUtils.isEmpty(path) && !isUnder(path, sInternalStorage) && !isUnder(path, sExternalStorage);
    }
}
