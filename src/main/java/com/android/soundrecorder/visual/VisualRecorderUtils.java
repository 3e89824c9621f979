/*
 * Builds timestamped JPEG files in a hidden pictures folder inside the recordings directory,
 * creating the folder, a .nomedia marker and an empty file when they are missing, and deletes such
 * files by path. It also copies an image to the public Pictures folder of the storage root:
 * copyImageFile gets the target path from copyFilePath and passes both files to copyFileAsync,
 * which runs the byte copy on a CompletableFuture worker, so the caller returns before the copy
 * finishes. A separate helper strips tabs, carriage returns and line feeds from text. I/O failures
 * are logged, not thrown.
 */
package com.android.soundrecorder.visual;

import android.os.Environment;

import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 可视化录音文件工具类
 */
public class VisualRecorderUtils {

    private static final String TAG = VisualRecorderUtils.class.getSimpleName();

    // 无法进行构造对象
    private VisualRecorderUtils() {

    }

    /**
     * 生成图片对应得File对象
     *
     * @return 图片文件,生成图片文件不存在时进行创建
     */
    public static File getPictureFile() {
        // The directory is built with new File(parent, child), which adds a separator, but
        // fileName uses plain concatenation, so the two name the same folder only when
        // RECORD_DIR_PATH itself begins and ends with a separator.
        String internalStoragePath = RemainingTimeCalculator.getInstance().getSdcardDirectory();
        File dir = new File(internalStoragePath, Config.RECORD_DIR_PATH + ".pictures");
        // The name is the second-resolution stamp plus "_picture.jpg". Two calls in the same
        // second give the same name, and the second call returns the existing file because
        // creation below is skipped when it exists.
        String fileName = internalStoragePath + Config.RECORD_DIR_PATH + ".pictures" + File.separator
                + getCurrentLongTime() + "_picture.jpg";
        // The .nomedia marker, which makes Android media scanners skip the folder, is written only
        // when this call creates the folder. A folder that already exists without the marker is
        // left as it is.
        if (!dir.exists()) {
            try {
                // A failed mkdirs is only logged. The code carries on, and creating a file in the
                // missing folder then throws IOException, which the catch handles.
                boolean isSuccess = dir.mkdirs();
                if (!isSuccess) {
                    HwLog.warn(TAG, "Unable to create external cache directory");
                }
                File nomedia = new File(dir, ".nomedia");
                boolean createNewFile = nomedia.createNewFile();
                HwLog.debug(TAG, "getPictureFile1() createNewFile success = " + createNewFile);
            } catch (IOException e) {
                HwLog.error(TAG, "getPictureFile exception1");
            }
        }
        File imageFile = new File(fileName);

        // An existing file is returned as is, and its permissions are not reset.
        if (!imageFile.exists()) {
            try {
                boolean isSuccessFile = imageFile.createNewFile();
                if (!isSuccessFile) {
                    HwLog.warn(TAG, "Unable to create file.");
                }
            } catch (IOException e) {
                HwLog.error(TAG, "getPictureFile exception2");
            }
            // These calls run even when createNewFile failed. Both grant access to the owner only:
            // setWritable(boolean) is owner-only by default.
            imageFile.setReadable(true, true);
            boolean isSuccessWriterable = imageFile.setWritable(true);
            if (!isSuccessWriterable) {
                HwLog.warn(TAG, "Unable to set file setWritable.");
            }
        }
        // The result is never null, but it may not exist on disk if creation failed.
        return imageFile;
    }

    /**
     * @param duplicatePath 重复文件存放的路径名
     * @return 图片文件,无法识别存储路径时为null
     */
    public static File getPictureFile(String duplicatePath) {
        // The storage root is chosen by substring match. The internal root is tested first, so a
        // path that contains both roots resolves to internal storage.
        String storagePath = null;
        if (duplicatePath != null) {
            if (duplicatePath.contains(RemainingTimeCalculator.getInternalStorage())) {
                storagePath = RemainingTimeCalculator.getInternalStorage();
            } else if (duplicatePath.contains(RemainingTimeCalculator.getExternalStorage())) {
                storagePath = RemainingTimeCalculator.getExternalStorage();
            } else {
                HwLog.debug(TAG, "getPictureFile: do nothing");
            }
        }
        // A null path, or one under neither root, returns null, so callers must check the result
        // before use.
        if (storagePath == null) {
            return null;
        }

        // From here the steps match getPictureFile(), but they are rooted at the chosen storage
        // instead of the sdcard directory.
        File dir = new File(storagePath, Config.RECORD_DIR_PATH + ".pictures");
        String fileName = storagePath + Config.RECORD_DIR_PATH + ".pictures" + File.separator
                + getCurrentLongTime() + "_picture.jpg";

        File nomedia;
        if (!dir.exists()) {
            try {
                boolean isSuccess = dir.mkdirs();
                if (!isSuccess) {
                    HwLog.warn(TAG, "Unable to create external cache directory");
                }
                nomedia = new File(dir, ".nomedia");
                boolean createNewFile = nomedia.createNewFile();
                HwLog.debug(TAG, "getPictureFile() createNewFile success = " + createNewFile);
            } catch (IOException e) {
                HwLog.error(TAG, "Unable to create external cache directory, IOException");
            }
        }

        File imageFile = new File(fileName);

        if (!imageFile.exists()) {
            try {
                boolean isSuccessFile = imageFile.createNewFile();
                if (!isSuccessFile) {
                    HwLog.warn(TAG, "Unable to create file.");
                }
            } catch (IOException e) {
                HwLog.error(TAG, "Unable to create external cache directory, IOException");
            }
            imageFile.setReadable(true, true);
            boolean isSuccessWriterable = imageFile.setWritable(true);
            if (!isSuccessWriterable) {
                HwLog.warn(TAG, "Unable to set file setWritable.");
            }
        }

        return imageFile;
    }

    /**
     * 删除对应的图片文件
     *
     * @param imagePath 图片文件路径
     */
    public static void deleteImageFile(String imagePath) {
        if (imagePath == null) {
            return;
        }
        // A missing file also makes delete return false, so it is logged the same way as a failed
        // delete.
        File sourceFile = new File(imagePath);
        boolean isSuccess = sourceFile.delete();
        if (!isSuccess) {
            HwLog.error(TAG, "deleteImageFile failed");
        }
    }

    /**
     * 形成需要保存文件的复本路径
     *
     * @param recordFilePath 原始文件路径
     * @return 复本路径,无法生成时为null
     */
    public static String copyFilePath(String recordFilePath) {
        String targetImagePath = null;
        if (recordFilePath != null) {
            // Only the last "/"-separated segment is kept. For example, "/x/y/rec_picture.jpg"
            // becomes <sdcard root>/Pictures/rec_picture.jpg.
            String[] copyFileName = recordFilePath.split("/");
            // Guards inputs made only of slashes: "/".split("/") drops the trailing empty strings
            // and returns an empty array, which would make the index below -1.
            if (copyFileName.length > 0) {
                targetImagePath = RemainingTimeCalculator.getInstance().getSdcardDirectory() +
                        File.separator + Environment.DIRECTORY_PICTURES +
                        File.separator + copyFileName[copyFileName.length - 1];
            }
        }
        return targetImagePath;
    }

    /**
     * 将录音图片文件复本到公共路径
     *
     * @param recordFilePath 原始录音图片文件全路径
     */
    public static void copyImageFile(String recordFilePath) {
        //检查获取的图片路径
        if (recordFilePath == null) {
            return;
        }

        //检查生成的复本路径
        String targetImagePath = VisualRecorderUtils.copyFilePath(recordFilePath);

        if (targetImagePath == null) {
            return;
        }
        //分离出原始路径和复本路径
        File sourceFile = new File(recordFilePath);
        // The copy is asynchronous, so the target may not exist yet when this method returns, and
        // a copy failure is only logged.
        File targetFile = new File(targetImagePath);
        //完成复制操作
        copyFileAsync(sourceFile, targetFile);
    }

    /**
     * 异步复制文件
     *
     * @param sourcePngFile 源文件
     * @param targetPngFile 目标文件
     */
    public static void copyFileAsync(File sourcePngFile, File targetPngFile) {
        // runAsync without an executor uses the common ForkJoinPool. The returned future is
        // discarded, so callers cannot wait for completion or observe failures.
        CompletableFuture.runAsync(() -> {
            HwLog.info(TAG, "run " + Thread.currentThread().getName());
            VisualRecorderUtils.copyFile(sourcePngFile, targetPngFile);
            HwLog.info(TAG, "run end " + Thread.currentThread().getName());
        });
    }

    /**
     * 完成录音力度图片文件的copy操作
     *
     * @param sourcePngFile 源文件路径
     * @param targetPngFile 目的文件路径
     */
    private static void copyFile(File sourcePngFile, File targetPngFile) {
        //输入文件不存在退出
        if (sourcePngFile == null || !sourcePngFile.exists() ||
                targetPngFile == null) {
            HwLog.debug(TAG, "intent to copy file but the source or the target is note availible!");
            return;
        }
        //源文件和目的文件相同退出
        boolean isSamePath;
        // Canonical paths resolve ".." and symbolic links, so different names for the same file
        // are caught. Opening the output stream on the source would truncate it before any byte
        // was read.
        try {
            isSamePath = sourcePngFile.getCanonicalPath().equals(targetPngFile.getCanonicalPath());
        } catch (IOException e) {
            HwLog.warn(TAG, "getCanonicalPath error");
            return;
        }
        if (isSamePath) {
            return;
        }
        //目的文件不存在进行创建
        if (!targetPngFile.exists()) {
            // A failed creation is only logged. Opening the stream below then decides whether the
            // copy goes ahead.
            try {
                boolean isSuccess = targetPngFile.createNewFile();
                if (!isSuccess) {
                    HwLog.debug(TAG, "create new file failed!");
                }
            } catch (IOException e) {
                HwLog.error(TAG, "target.createNewFile(), IOException");
            }
        }

        long before = System.currentTimeMillis();
        //读取数据入缓存
        try (FileOutputStream fos = new FileOutputStream(targetPngFile);
             FileInputStream fis = new FileInputStream(sourcePngFile);) {
            // Copies in 1 KB chunks. read returns -1 at end of stream, and only len bytes of each
            // read are written because the last chunk is usually partial.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // Permissions are set only after the loop completes without an exception, and they are
            // owner-only, as in getPictureFile.
            targetPngFile.setReadable(true, true);
            boolean isSuccessWriterable = targetPngFile.setWritable(true);
            if (!isSuccessWriterable) {
                HwLog.info(TAG, "set image file permission failed");
            }
        } catch (IOException e) {
            HwLog.error(TAG, "copyFile. ");
        }

        // The elapsed milliseconds are logged even when the copy failed.
        HwLog.info(TAG, "Copy image bytes to file, usage: " + (System.currentTimeMillis() - before));
    }

    /*
     * 替换字符串中的空白字符
     */
    public static String replaceBlankEnterChars(String str) {
        // Null input yields "", not null. Only tab, CR and LF are removed and spaces stay, so
        // "a\tb c\r\n" becomes "ab c".
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Formats the current local time as yyyyMMddHHmmss, 14 digits at one-second resolution.
     * Returns null only if the formatter throws IllegalArgumentException.
     */
    private static String getCurrentLongTime() {
        SimpleDateFormat simpleDateFormat;
        String result = null;
        Date date;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            date = new Date(System.currentTimeMillis());
            result = simpleDateFormat.format(date);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "getCurrentLongTime. error");
        }
        return result;
    }
}
