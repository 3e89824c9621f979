package com.android.soundrecorder.file;

import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * audio file operator.
 *
 */
public final class FileOperator {

    private static final String TAG = "FileOperator";
    private static final String[] AUDIO_EXTENSIONS = new String[] {"m4a", "amr", "3gpp", "wav"};

    /**
     * Shared by every sort call instead of being created per call.
     */
    private static FileInfo.ItemComparator sItemComparator = new FileInfo.ItemComparator();
    private static FileInfo.ItemNameComparator sItemNameComparator =
            new FileInfo.ItemNameComparator();

    /**
     * The function to return records in system.
     *
     * @param path
     *            music path
     */
    public static List<FileInfo> getRecordFileList(String path, boolean isPreLoad) {
        List<FileInfo> fileInfos = new ArrayList<FileInfo>(16);

        // Internal storage is scanned first, so its entries come before external ones until the
        // list is sorted.
        if (RemainingTimeCalculator.hasInternalStorage()) {
            initRecordFolder(RemainingTimeCalculator.getInternalStorage(), path, fileInfos,
                    isPreLoad);
        }

        initRecordFolder(RemainingTimeCalculator.getExternalStorage(), path, fileInfos, isPreLoad);

        return fileInfos;
    }

    /**
     * To initiate the record folder.
     *
     * @param storagePath
     *            storage path
     * @param path
     *            music path
     * @param fileInfos
     *            information of the file
     */
    private static List<FileInfo> initRecordFolder(String storagePath, String path,
            List<FileInfo> fileInfos, boolean isPreLoad) {
        try {
            HwLog.debug(TAG, "initRecordFolder start");
            // Entries are appended to the caller's list; tempFileInfos is the same list, so the
            // return value is only a convenience and is null on failure.
            File fileFolder = new File(storagePath + File.separator + path);
            List<FileInfo> tempFileInfos = fileInfos;

            // A missing folder is created; if that fails, nothing is added and null is returned.
            if ((!fileFolder.exists() || !fileFolder.isDirectory()) && !fileFolder.mkdirs()) {
                HwLog.verbose(TAG, "initRecordFolder : can create the folder.");
                return null;
            }

            File[] files = fileFolder.listFiles(new RecordFilenameFilter());

            if (files == null) {
                return null;
            }

            for (File file : files) {
                // Zero-length files are skipped and never reach the list.
                if (file.length() <= 0) {
                    HwLog.error(TAG, "initRecordFolder: length of "
                            + file.getName() + " is less than 0");
                    continue;
                }

                FileInfo fileInfo = createFileInfo(file);
                long duration = FileListCache.getInstance().getDurationFromDb(fileInfo.getFilePath());
                boolean isDurationValid = duration > 0;

                HwLog.debug(TAG, "initRecordFolder isDurationValid = " + isDurationValid);

                // if isPreLoad is false, just load valid item from db
                if (isPreLoad || isDurationValid) {
                    fileInfo = handleFileInfo(fileInfo, isDurationValid, duration);
                    tempFileInfos.add(fileInfo);
                }
            }

            return tempFileInfos;
        } catch (ClassCastException e) {
            HwLog.error(TAG, "initRecordFolder: error");
        }

        return null;
    }

    private static FileInfo handleFileInfo(FileInfo fileInfo, boolean isDurationValid,
            long duration) {
        // A database duration is used only when the file itself reports zero and the stored value
        // is positive.
        if (fileInfo.getDuration() == 0) {
            // duration is zero, use the duration stored in db.
            if (isDurationValid) {
                fileInfo.setDuration(duration);
            }
        }

        // get record mode
        int recordMode = FileListCache.getInstance().getRecordModeFromDb(fileInfo.getFilePath());

        if (Config.isValidRecordMode(recordMode)) {
            fileInfo.setRecordMode(recordMode);
        }

        // get speech flag
        long speechFlag = FileListCache.getInstance()
                .getRecordSpeechFlagFromDb(fileInfo.getFilePath());
        if (Config.isValidSpeechFlag(speechFlag)) {
            fileInfo.setSpeechFlag(speechFlag);
        }

        // get created time wrote by recorder
        long createdTime = FileListCache.getInstance().getCreateTimeFromDb(fileInfo.getFilePath());
        // A positive recorder-written time replaces the file's lastModified time set in
        // createFileInfo.
        if (createdTime > 0) {
            fileInfo.setCreateTime(createdTime);
        }

        return fileInfo;
    }

    public static List<String> getAllRecordShowNames() {
        List<String> result = new ArrayList<String>(16);

        if (RemainingTimeCalculator.hasInternalStorage()) {
            getAllShowNames(FileListCache.getInternalStorageScannerPath(0), result);
        }

        getAllShowNames(FileListCache.getExternalStorageScannerPath(0), result);

        return result;
    }

    // to get local storage recording count
    public static int getLocalRecordCount(int storageType) {
        RecordFilenameFilter recordFilenameFilter = new RecordFilenameFilter();
        // External storage is always counted; internal storage is added only when present.
        int count = FileUtils.getFileCount(FileListCache.getExternalStorageScannerPath(storageType),
                recordFilenameFilter);

        if (RemainingTimeCalculator.hasInternalStorage()) {
            count += FileUtils.getFileCount(FileListCache.getInternalStorageScannerPath(storageType),
                            recordFilenameFilter);
        }
        return count;
    }

    /**
     * get file displayed name.
     *
     * @param path
     *            audio path.
     * @param result
     *            ArrayList to put result(display name).
     */
    private static void getAllShowNames(String path, List<String> result) {
        File audioFileFolder = new File(path);

        if (audioFileFolder.exists() && audioFileFolder.isDirectory()) {
            // list() can return null on an I/O error even for an existing directory.
            String[] fileNames = audioFileFolder.list(new RecordFilenameFilter());

            if (fileNames == null) {
                HwLog.error(TAG, "File Error");
                return;
            }

            for (String file : fileNames) {
                result.add(FileUtils.getFileShowName(file));
            }
        } else {
            HwLog.error(TAG, "Path is not a dir");
        }
    }

    /**
     * accept files in records.
     *
     */
    private static class RecordFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            boolean accept = false;

            if (name != null) {
                // Matching is by suffix only, without a dot, so "xwav" is accepted; the ENGLISH
                // locale keeps lowercasing independent of the device language.
                accept = Stream.of(AUDIO_EXTENSIONS)
                        .anyMatch(suffix -> name.toLowerCase(Locale.ENGLISH).endsWith(suffix));
            }

            return accept;
        }
    }

    public static void sort(List<FileInfo> infos, int sortType) {
        if (infos == null || infos.isEmpty()) {
            return;
        }

        // 0 sorts with ItemComparator, 1 is that order reversed, 2 is the name order reversed; any
        // other value falls back to 0.
        switch (sortType) {
            case 0:
                Collections.sort(infos, sItemComparator);
                break;

            case 1:
                Collections.sort(infos, sItemComparator);
                Collections.reverse(infos);
                break;

            case 2:
                Collections.sort(infos, sItemNameComparator);
                Collections.reverse(infos);
                break;

            default:
                Collections.sort(infos, sItemComparator);
                break;

        }
    }

    public static boolean isValidSortMode(int sortMode) {
        // Accepts exactly the three values that sort handles explicitly.
        return sortMode == 0
                || sortMode == 1
                || sortMode == 2;
    }

    /**
     * To move the file dir.
     */
    public static void moveFileDir() {
        if (RemainingTimeCalculator.getInternalStorage() != null) {
            moveFileDir(RemainingTimeCalculator.getInternalStorage());
        }

        if (RemainingTimeCalculator.getExternalStorage() != null) {
            moveFileDir(RemainingTimeCalculator.getExternalStorage());
        }
    }

    /**
     * get the storge path, move the file
     *
     * @param storagePath
     *            storage path ,where cache the file tobe moved
     */
    private static void moveFileDir(String storagePath) {
        // Only entries directly under storagePath/Recordings are moved, into storagePath/Sounds.
        String source = storagePath + File.separator + "Recordings"
                + File.separator;
        String dest = storagePath + File.separator + "Sounds" + File.separator;

        boolean result = moveFileDirAndRename(source, dest);
        if (!result) {
            HwLog.error(TAG, "Internal Storage move fail!");
        }
    }

    /**
     * Move and rename the file,rename if the fileName is already in the dest
     * path.
     *
     * @param srcPath
     *            the src path to move
     * @param destPath
     *            the dst path to move
     * @return true:move success false:filed
     */
    private static boolean moveFileDirAndRename(String srcPath, String destPath) {
        // Merges the source tree into the destination; a name clash gets a numbered suffix instead
        // of overwriting.
        File fileDir = new File(destPath);

        // create file directory
        boolean fileFlag = false;
        if (!fileDir.exists()) {
            fileFlag = fileDir.mkdirs();
        }

        // An empty or just-created destination takes the whole source folder in one rename, so no
        // per-file clash handling is needed.
        if (isEmpty(fileDir)) {
            // Dest path is empty, move it directly
            fileFlag = moveFileByRenameTo(srcPath, destPath);
        } else {
            // walk through source files in directory
            File oldFiles[] = traverseFile(srcPath);

            if (oldFiles == null) {
                return fileFlag;
            }

            for (File file : oldFiles) {
                // if is directory
                if (file.isDirectory()) {
                    // Subfolders recurse with a trailing separator because the destination paths
                    // below are built by plain concatenation.
                    fileFlag = moveFileDirAndRename(file.getPath(), destPath + file.getName()
                            + File.separator);
                } else {
                    boolean isFileExist = isFileExist(file.getName(), destPath);
                    if (file.isFile() && isFileExist) {
                        String newName = fileRename(file.getName(), 1, destPath);

                        // fileFlag holds only the result of the last move attempted, so earlier
                        // failures are not reported.
                        fileFlag = moveFileByRenameTo(file.getPath(), destPath + newName);

                        // update data base
                        NormalRecorderDatabaseHelper.getInstance().updatePathInDataBase(
                                destPath + file.getName(), destPath + newName);
                    } else {
                        fileFlag = moveFileByRenameTo(file.getPath(), destPath + file.getName());
                    }
                }
            }
        }

        // delete old folder
        deleteEmptyFolder(srcPath);

        return fileFlag;
    }

    /**
     * check if the file exsit in the path
     *
     * @param fileName
     *            to find
     * @param filePath
     *            to search
     * @return false: not searched true: find the name
     */
    private static boolean isFileExist(String fileName, String filePath) {
        StringBuilder fullFileName = new StringBuilder();
        fullFileName.append(filePath);
        fullFileName.append(fileName);
        File file = new File(fullFileName.toString());
        return file.exists();
    }

    /**
     * move file by rename method.
     *
     * @param srcFileName
     *            the src path to be moved
     *
     * @param destFileName
     *            the destination path
     * @return true: move success, false: move failed
     */
    private static boolean moveFileByRenameTo(String srcFileName, String destFileName) {
        File destFile = new File(destFileName);
        File srcfile = new File(srcFileName);
        // A failed rename is tried exactly once more before giving up.
        boolean isSuccess = srcfile.renameTo(destFile);
        if (!isSuccess) {
            isSuccess = srcfile.renameTo(destFile);
        }
        return isSuccess;
    }

    /**
     * check if the directory if empty
     *
     * @param dirPath
     *            check if path is empty
     * @return: true: is empty false: is not empty
     */
    private static boolean isEmpty(File dirPath) {
        if (dirPath == null) {
            return false;
        }
        if (dirPath.exists()) {
            if (dirPath.isDirectory()) {
                // A null listing (I/O error) is treated the same as an empty directory; a missing
                // path or non-directory counts as not empty.
                String[] fileList = dirPath.list();
                if (null != fileList) {
                    if (fileList.length == 0) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * traverse the file directory,return all the files
     *
     * @param dirPath
     *            the path to check
     * @return the files list
     */
    private static File[] traverseFile(String dirPath) {
        File fileDir = new File(dirPath);

        // if file dir is valid
        if (fileDir.exists() && fileDir.isDirectory()) {
            return fileDir.listFiles();
        } else {
            return new File[0];
        }
    }

    /**
     * file rename
     *
     * @param fileName
     *            file name to rename
     * @param level
     *            the level of same name in the directory height make the level
     *            +1
     * @return the return name of the rename file
     */
    private static String fileRename(String fileName, int level, String filePath) {
        // For "rec.m4a" at level 1 the prefix is "rec" and the result is "rec_1.m4a"; if that
        // exists too, the call recurses from the original name, giving "rec_2.m4a", and so on
        // until a free name is found.
        String newFileName = "";
        String orginalName = "";
        String fileNamePrefix = "";

        if (fileName != null) {
            orginalName = fileName;
            newFileName = fileName;
            String[] fileNameList = orginalName.split("\\.");
            if (fileNameList.length >= 2) {
                // With two or more dot-separated parts, the part just before the extension is the
                // prefix, so "a.b.m4a" yields "b".
                fileNamePrefix = fileNameList[fileNameList.length - 2];
            } else if (fileNameList.length == 1) {
                // A name without a dot uses the whole name as prefix, so "rec" becomes "rec_1".
                fileNamePrefix = fileNameList[fileNameList.length - 1];
            } else {
                HwLog.debug(TAG, "fileRename: do nothing");
            }

            // String.replace swaps every occurrence of the prefix in the name, not only the one
            // before the extension.
            newFileName = newFileName.replace(fileNamePrefix, fileNamePrefix + '_' + level);

            // check
            if (isFileExist(newFileName, filePath)) {
                newFileName = fileRename(fileName, level + 1, filePath);
            }
        }
        return newFileName;
    }

    /**
     * if folder is empty, delete it.
     *
     * @param dirPath
     *            the path to be deleted
     * @return true: delete path success false: delete filed
     */
    private static boolean deleteEmptyFolder(String dirPath) {
        File mfile = new File(dirPath);

        if (mfile.exists() && mfile.isDirectory()) {
            File[] fileList = mfile.listFiles();
            if (fileList == null || fileList.length == 0) {
                return mfile.delete();
            }
        }

        return false;
    }

    private static FileInfo createFileInfo(File file) {
        FileInfo fileInfo = new FileInfo();
        try {
            // If the canonical path cannot be resolved, the FileInfo is returned with no path,
            // name, size or time set.
            fileInfo.setFilePath(file.getCanonicalPath());
        } catch (IOException e) {
            HwLog.warn(TAG, "getCanonicalPath error");
            return fileInfo;
        }
        fileInfo.setFileName(file.getName());
        fileInfo.setFileSize(file.length() + "");
        fileInfo.setCreateTime(file.lastModified());
        // Stays -1 unless handleFileInfo finds a valid mode in the database.
        fileInfo.setRecordMode(-1L);
        return fileInfo;
    }

}
