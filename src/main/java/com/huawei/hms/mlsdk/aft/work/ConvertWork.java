/*
 * Prepares a long-audio task for upload. It clears stale local data, stages a copy of the source
 * audio in a per-task directory, and records the task in UploadFileDao. work runs cleanup, then
 * copyInput, whose checks cover existence and storage (checkSpace), then audio properties
 * (checkAudioProps), then the copy, and finally recordTask. task.getAppId() serves as the source
 * URI string and task.getContentMd5() as the staging directory. Each failure notifies the listener
 * and returns -1 so the step stops.
 */
package com.huawei.hms.mlsdk.aft.work;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.database.UploadFileRecord;
import com.huawei.hms.mlsdk.aft.data.UriUtil;
import com.huawei.hms.mlsdk.aft.util.AudioPropUtil;
import com.huawei.hms.mlsdk.aft.util.FileUtil;
import com.huawei.hms.mlsdk.aft.util.Logger;

import java.io.File;

/**
 * File conversion and verification
 */

public class ConvertWork extends WorkBase {

    /**
     * Set only for URIs with no scheme or the file scheme. It stays null for other schemes, which
     * are sized and copied through UriUtil and copyUriFile instead.
     */
    private String localPath = null;
    private String outputPath;

    @Override
    protected int work() {
        Logger.info("ConvertWork", "work: ");

        // A task already marked started returns 0 at once, leaving its files and record untouched.
        if (task.getStarted()) {
            return 0;
        }

        // 1 清理本地文件
        cleanupAll();

        // Removes any earlier tasks for the same source URI, including their directories, before a
        // new copy is staged.
        cleanupMatching(task.getAppId());

        // 2 申请存储空间、复制文件
        int ret = copyInput();
        if (ret != 0) {
            return ret;
        }

        // 3 作业信息保存数据库
        ret = recordTask();
        if (ret != 0) {
            return ret;
        }

        return 0;
    }

    private int copyInput() {
        String dir = context.getFilesDir().getAbsolutePath() + File.separator + task.getTaskId();
        // The staging directory is stored on the task, and outputPath below is built from it.
        task.setContentMd5(dir);

        // 2 创建一个独立目录
        int mkdirRet = FileUtil.createDir(dir);

        if (mkdirRet != 0) {
            if (listener != null) {
                listener.onError(task.getTaskId(), 11112, "");
            }
            UploadFileDao.deleteByTaskNum(task.getTaskId());
            return -1;
        }

        Uri uri = Uri.parse(task.getAppId());

        String scheme = uri.getScheme();
        if (scheme == null) {
            localPath = uri.getPath();
        } else if ("file".equals(scheme)) {
            localPath = uri.getPath();
            Logger.info("ConvertWork", "path: " + localPath);
        }

        // checkSpace sends its own error to the listener before returning -1.
        if (checkSpace() != 0) {
            return -1;
        }

        // Must run before the output name is built, because it stores the encoding used to name
        // copies that have no extension.
        boolean fileProp = checkAudioProps(uri);
        if (!fileProp) {
            Logger.error("ConvertWork", "getFileProp failed fileProp: " + fileProp);
            if (listener != null) {
                listener.onError(task.getTaskId(), 11101, "");
            }
            UploadFileDao.deleteByTaskNum(task.getTaskId());
            return -1;
        }

        // Naming example: a local file "rec" becomes "<dir>/rec.<encoding>". A content URI keeps
        // the base name from its encoded path and takes the extension of the resolved file path
        // when UriUtil gives one, otherwise the encoding.
        if (localPath != null) {
            if (FileUtil.getExtension(localPath) != null) {
                outputPath = task.getContentMd5() + File.separator + FileUtil.getFileName(localPath);
            } else {
                outputPath = task.getContentMd5() + File.separator + FileUtil.getFileName(localPath) + "." + task.getEncoding();
            }
        } else {
            String fullPath = UriUtil.getFilePath(context, task.getAppId());
            if (fullPath != null && FileUtil.getExtension(fullPath) != null) {
                outputPath = task.getContentMd5() + File.separator
                        + FileUtil.removeExtension(FileUtil.getFileName(uri.getEncodedPath())) + "." + FileUtil.getExtension(fullPath);
            } else {
                outputPath = task.getContentMd5() + File.separator
                        + FileUtil.removeExtension(FileUtil.getFileName(uri.getEncodedPath())) + "." + task.getEncoding();
            }
        }

        boolean copyRet;
        if (localPath != null) {
            copyRet = FileUtil.copyFile(localPath, outputPath);
        } else {
            copyRet = FileUtil.copyUriFile(task.getAppId(), outputPath);
        }

        if (!copyRet) {
            Logger.error("ConvertWork", "copyUriFileToLocal failed copyRet: " + copyRet);
            if (listener != null) {
                listener.onError(task.getTaskId(), 11112, "");
            }
            return -1;
        }
        task.setFilePath(outputPath);
        return 0;
    }

    /**
     * Reads the same four-entry props as the short path and stores encoding, sample rate and the
     * rounded-up length on the task. Unlike the short path, a number that fails to parse rejects
     * the file. A length above 18000 reports 11104 and deletes the task's record. An array of
     * another size leaves the length at 0, which passes.
     */
    private boolean checkAudioProps(Uri uri) {
        String[] fileProp = AudioPropUtil.getAudioProps(context, uri);
        long fileLength = 0;
        try {
            if (fileProp.length == 4) {
                if ("-1".equals(fileProp[0])) {
                    return false;
                }

                task.setEncoding(fileProp[3]);
                task.setSampleRate(Integer.parseInt(fileProp[2]));
                fileLength = Long.parseLong(fileProp[1]);
                if (fileLength % 1000000 == 0) {
                    fileLength = fileLength / 1000000;
                } else {
                    fileLength = fileLength / 1000000 + 1;
                }

                task.setAudioLength(fileLength);
            }
        } catch (NumberFormatException e) {
            Logger.error("ConvertWork", "asyncShortRecognize Error:" + e.getMessage());
            return false;
        }

        if (fileLength > 18000L) {
            Logger.error("ConvertWork", " Audio length too long ");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11104, "");
            }
            UploadFileDao.deleteByTaskNum(task.getTaskId());
            return false;
        }

        return true;
    }

    /**
     * Free space must be at least three times the file size and at least 5242880000 bytes, and
     * storage is checked before size. For example, a 734003200-byte file with 10 GiB free passes
     * the space rule (it needs 2202009600 and 5242880000 bytes) and then fails the 629145600-byte
     * limit with 11103.
     */
    private int checkSpace() {
        long fileLen;
        if (localPath != null) {
            File file = new File(localPath);
            if (!file.exists()) {
                if (listener != null) {
                    listener.onError(task.getTaskId(), 11105, "");
                }
                UploadFileDao.deleteByTaskNum(task.getTaskId());
                return -1;
            }
            fileLen = file.length();
        } else {
            fileLen = UriUtil.getFileSize(context, task.getAppId());
            if (fileLen == -1) {
                if (listener != null) {
                    listener.onError(task.getTaskId(), 11105, "");
                }
                UploadFileDao.deleteByTaskNum(task.getTaskId());
                return -1;
            }
        }

        long remainSpace = availableStorage();

        // 5000 MB
        if (remainSpace < fileLen * 3 || remainSpace < 5242880000L) {
            if (listener != null) {
                listener.onError(task.getTaskId(), 11115, "");
            }
            UploadFileDao.deleteByTaskNum(task.getTaskId());
            return -1;
        }

        if (fileLen > 629145600L) {
            if (listener != null) {
                listener.onError(task.getTaskId(), 11103, "");
            }
            UploadFileDao.deleteByTaskNum(task.getTaskId());
            return -1;
        }

        return 0;
    }

    /**
     * Saves a new UploadFileRecord for this task and keeps it in the inherited uploadRecord field.
     * It always returns 0.
     */
    private int recordTask() {
        uploadRecord = new UploadFileRecord();
        uploadRecord.setUri(task.getAppId());
        uploadRecord.setTaskNum(task.getTaskId());
        uploadRecord.setAudioLength(task.getAudioLength());
        uploadRecord.setCreateTime(System.currentTimeMillis());
        UploadFileDao.save(uploadRecord);
        return 0;
    }

    /**
     * Counts free bytes on external storage only. When that storage is not mounted the result is
     * 0, which fails the space check.
     */
    private long availableStorage() {
        long remainSpace = 0L;
        String sdCard = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(sdCard)) {
            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());

            remainSpace = stat.getAvailableBytes();

            Logger.debug("ConvertWork",
                    " avail storage:" + remainSpace / 1024 / 1024 + "MB");

        }

        return remainSpace;
    }
}
