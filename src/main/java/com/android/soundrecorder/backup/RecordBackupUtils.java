/*
 * Keeps plain-text backups of recording metadata in a ".backup" folder under the recordings
 * directory of the primary storage, and mirrors them to a second storage volume when one is
 * present. Each record is one line of fields, each field followed by ";".
 * writeAllInfoIntoBackupFile and updateBackUpFileInfo write per-recording lines to
 * "recordmode.txt", and restoreFileInfoFromBackupFile parses them back. Tag lines are built by
 * getTagsFromCursor or saveDataToTagList and replayed into the database by
 * rewriteToDbFromBackupFile. The rename and delete helpers keep the hashed "_tag.txt" files on
 * both volumes in step with recording names, and writeToBackupFile writes the primary copy before
 * starting an asynchronous copy to the other volume.
 */
package com.android.soundrecorder.backup;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.VisualRecorderUtils;
import com.huawei.soundrecorder.model.local.RecorderTagCursor;
import com.huawei.soundrecorder.util.ParseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordBackupUtils {
    private static final String TAG = "RecordBackupUtils";
    /**
     * Only the starting capacity of each StringBuilder here; the builders grow past it when
     * records are longer.
     */
    private static final int CAPACITY_WRITE_AUDIO_INFO = 18;

    /**
     * Delegates path construction to RecorderUtils.buildFilePath with the ".vtTemp" and ".txt"
     * arguments, then broadcasts a media-scanner request for that path before returning it. The
     * broadcast is sent even if no file exists there yet.
     */
    public static String buildShareVtFilePath(String fileName) {
        String dest = RecorderUtils.buildFilePath(fileName, null, ".vtTemp",
                ".txt");
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dest)));
        AppUtils.getApp().sendBroadcast(intent);
        return dest;
    }

    /**
     * Returns the path of a freshly created empty file in the primary backup folder, or null. A
     * null content makes createNewBackupFile delete the existing file and report failure, so the
     * mirror copy on the other volume is removed too. A null content is therefore a deletion on
     * both volumes.
     */
    private static String createBackupFile(String fileName, String content) {
        RemainingTimeCalculator calculator = RemainingTimeCalculator.getInstance();
        String sdcardDir = calculator.getSdcardDirectory();
        String directory = sdcardDir + Config.RECORD_DIR_PATH + ".backup";
        // Fails when the recordings directory itself is missing, because only the last ".backup"
        // level is ever created.
        if (!createDirectoryIfNeed(directory)) {
            return null;
        }
        String backupFilePath = directory + File.separator + fileName + ".txt";
        boolean isFileCreateSuccess = createNewBackupFile(backupFilePath, content);
        if (!isFileCreateSuccess) {
            if (content == null) {
                deleteOtherSdcardFile(directory, fileName);
            }
            return null;
        }
        return backupFilePath;
    }

    /**
     * Deletes the mirror of the named backup file on the other volume if checkOtherSdcardFile
     * finds it; a failed delete is only logged.
     */
    private static void deleteOtherSdcardFile(String directory, String fileName) {
        String backupPath = checkOtherSdcardFile(directory, fileName);
        if (backupPath != null) {
            File fileTemp = new File(backupPath);
            if (!fileTemp.delete()) {
                HwLog.error(TAG, "delete other sdcard file failure");
            }
        }
    }

    /**
     * Any existing file is deleted before content is checked, so a null content still removes the
     * old backup. True is returned only when a new empty file was actually created; the caller
     * writes the text afterwards.
     */
    private static boolean createNewBackupFile(String filePath, String content) {
        HwLog.info(TAG, "createNewBackupFile: ");
        if (filePath == null || filePath.trim().length() == 0) {
            HwLog.info(TAG, "createNewBackupFile: filename is illegal.");
            return false;
        }
        File myFilePath = new File(filePath);
        try {
            if (myFilePath.exists()) {
                boolean isDelete = myFilePath.delete(); // to delete the legacy backupFile
                HwLog.info(TAG, "createNewBackupFile: delete = " + isDelete);
            }
            if (content == null) {
                HwLog.info(TAG, "createNewBackupFile: content is illegal.");
                return false;
            }
            boolean isCreateFile = myFilePath.createNewFile();
            if (!isCreateFile) {
                HwLog.info(TAG, "createNewBackupFile: create file failed");
                return false;
            }
            HwLog.info(TAG, "create file end");
        } catch (IOException e) {
            HwLog.error(TAG, "createNewBackupFile error");
            return false;
        }
        return true;
    }

    /**
     * Returns true if the path already exists. Otherwise it is created only when its parent
     * exists, so a missing chain of parent directories is never built here.
     */
    private static boolean createDirectoryIfNeed(String directory) {
        if (directory == null || directory.trim().length() == 0) {
            HwLog.info(TAG, "createDirectoryIfNeed: directory is illegal.");
            return false;
        }
        File myFilePath = new File(directory);
        // check existence of directory
        if (myFilePath.exists()) {
            return true;
        }
        // check parent of directory is exist or not
        File parent = myFilePath.getParentFile();
        if (parent != null && parent.exists()) {
            return myFilePath.mkdirs();
        }
        HwLog.info(TAG, "createDirectoryIfNeed: parent isn't exist.");
        return false;
    }

    /**
     * Creates the file if it is missing and then overwrites it completely with content. If
     * createNewFile throws, the error is only logged and writeContent is still attempted.
     */
    public static void writeToVoiceTextFile(String saveFilePath, String content) {
        if (saveFilePath == null) {
            return;
        }
        File voiceTextfile = new File(saveFilePath);
        try {
            if (!voiceTextfile.exists() && !voiceTextfile.createNewFile()) {
                HwLog.error(TAG, "create file error");
                return;
            }
        } catch (IOException e) {
            HwLog.error(TAG, "writeToVoiceTextFile IOException");
        }

        writeContent(saveFilePath, content);
    }

    /**
     * Full write path: recreate the primary file, fill it, then mirror it. When content is null,
     * createBackupFile has already deleted both copies and returns null, so the method stops
     * there. The second null check is reached only if creation succeeded.
     */
    public static void writeToBackupFile(String filename, String content) {
        HwLog.info(TAG, "writeToBackupFile");
        String currentLogFile = createBackupFile(filename, content);
        if (currentLogFile == null) {
            HwLog.warn(TAG, "currentLogFile == null return");
            return;
        }
        // content == null means this file is deleted
        if (content == null) {
            HwLog.warn(TAG, "content == null return");
            return;
        }
        writeContent(currentLogFile, content);
        copyToOtherSdcardFile(currentLogFile, filename);
    }

    /**
     * FileWriter truncates the file and writes with the platform default charset, which is UTF-8
     * on Android and matches how readFileByLines decodes. Null arguments leave the file untouched.
     */
    private static void writeContent(final String filePath, final String txt) {
        if (filePath == null || txt == null) {
            return;
        }

        // write to  backup file
        try (FileWriter fileWriter = new FileWriter(new File(filePath));) {
            fileWriter.write(txt);
        } catch (IOException e) {
            HwLog.error(TAG, "writeContent: error");
        }
    }

    /**
     * The mirror uses the same relative ".backup" path on the volume returned by getOtherStorage.
     * The copy runs asynchronously, so the mirror can briefly lag behind the primary file. Nothing
     * is copied when that volume's root is absent.
     */
    private static void copyToOtherSdcardFile(String filePath, String filename) {
        if (filePath == null) {
            return;
        }
        String otherSDPath = getOtherSdcardPath(filePath);
        if (otherSDPath == null) {
            return;
        }
        File directoryDir = new File(otherSDPath);
        if (directoryDir.exists()) {
            String logPath = otherSDPath + Config.RECORD_DIR_PATH + ".backup" + File.separator + filename +
                    ".txt";
            String directory = otherSDPath + Config.RECORD_DIR_PATH + ".backup";
            if (!createDirectoryIfNeed(directory)) {
                return;
            }
            VisualRecorderUtils.copyFileAsync(new File(filePath), new File(logPath));
        } else {
            HwLog.warn(TAG, "directoryDir not exist, don't need to copy");
        }
    }

    private static String getOtherSdcardPath(String filePath) {
        if (filePath == null) {
            return null;
        }
        return RemainingTimeCalculator.getOtherStorage(filePath);
    }

    /**
     * filePath is used only to choose the other volume. Returns the mirror backup path only when
     * both that volume root and the file exist, and null in every other case.
     */
    private static String checkOtherSdcardFile(String filePath, String fileName) {
        String otherSDPath = getOtherSdcardPath(filePath);
        if (otherSDPath == null) {
            return null;
        }
        File directoryDir = new File(otherSDPath);
        if (directoryDir.exists()) {
            String filePathLog = otherSDPath + Config.RECORD_DIR_PATH + ".backup" + File.separator + fileName +
                    ".txt";
            HwLog.info(TAG, "checkOtherSdcardFile directoryDir exists");
            File file = new File(filePathLog);
            if (file.exists()) {
                return filePathLog;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Never returns null. Each line is trimmed, and a missing file (FileNotFoundException) or a
     * read error yields an empty list or the lines read so far. Blank lines are kept as empty
     * strings.
     */
    private static List<String> readFileByLines(String fileName) {
        List<String> infos = new ArrayList<>(16);
        try (FileInputStream fileInputStream = new FileInputStream(fileName);
             InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream,
                     StandardCharsets.UTF_8.name());
             BufferedReader reader = new BufferedReader(inputStreamReader);) {
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                infos.add(tempString.trim());
            }
        } catch (IOException e) {
            HwLog.error(TAG, "readFileByLines: error ");
        }
        return infos;
    }

    /**
     * Joins the elements with no separator, so line breaks are lost. For example, ["a;1;", "b;2;"]
     * becomes "a;1;b;2;". The capacity is the exact total length. Returns null for a null or empty
     * list rather than an empty string.
     */
    public static String transferListToString(List<String> infos) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        Iterator it = infos.iterator();
        int capacity = 0;
        for (String str : infos) {
            capacity = capacity + str.length();
        }
        StringBuilder buildInfo = new StringBuilder(capacity);
        while (it.hasNext()) {
            buildInfo.append(it.next());
        }
        return buildInfo.toString();
    }

    /**
     * save data to the taglist
     *
     * @param values tag values to save
     * @param taglist list the serialized tag is added to
     */
    public static void saveDataToTagList(ContentValues values, List<String> taglist) {
        // Emits the same six-field tag line as getTagsFromCursor: path, type, start time, text,
        // picture path and copy path, each followed by ";", then a line separator. Missing values
        // become the literal text "null". For example, "/r/a.amr", 1 and 5000 with no text or
        // pictures give "/r/a.amr;1;5000;null;null;null;".
        if(values == null || taglist == null){
            return;
        }
        StringBuilder buitTag = new StringBuilder(CAPACITY_WRITE_AUDIO_INFO);
        buitTag.append(String.valueOf(values.get("_data"))).append(";");
        buitTag.append(String.valueOf(values.get("type"))).append(";");
        buitTag.append(String.valueOf(values.get("time_in_session"))).append(";");
        String time = values.getAsString("content");
        if (time == null) {
            buitTag.append("null");
        } else {
            buitTag.append(time);
        }
        buitTag.append(";");

        String path = values.getAsString("picpath");
        if (path == null) {
            buitTag.append("null");
        } else {
            buitTag.append(path);
        }
        buitTag.append(";");

        String copyPach = values.getAsString("copypicpach");
        if (copyPach == null) {
            buitTag.append("null");
        } else {
            buitTag.append(copyPach);
        }
        buitTag.append(";").append(System.lineSeparator());
        taglist.add(buitTag.toString());
    }

    /**
     * Writes one seven-field line per cached recording, in the field order that
     * restoreFileInfoFromBackupFile and updateBackUpFileInfo index by. An empty cache writes an
     * empty file, because an empty string is not null. A null cache leaves the backup as it is.
     */
    public static void writeAllInfoIntoBackupFile() {
        List<FileInfo> fileInfoList = FileListCache.getInstance().getAllFileInfoList();
        if (fileInfoList == null) {
            return;
        }
        StringBuilder buitInfo = new StringBuilder(CAPACITY_WRITE_AUDIO_INFO);
        for (FileInfo fileInfo : fileInfoList) {
            buitInfo.append(String.valueOf(fileInfo.getFilePath())).append(";");
            buitInfo.append(String.valueOf(fileInfo.getRecordMode())).append(";");
            buitInfo.append(String.valueOf(fileInfo.getSpeechFlag())).append(";");
            buitInfo.append(String.valueOf(fileInfo.getAnglePath())).append(";");
            buitInfo.append(String.valueOf(fileInfo.getIsFileUploaded())).append(";");
            buitInfo.append(String.valueOf(fileInfo.getTransferVoice())).append(";");
            buitInfo.append(String.valueOf(fileInfo.getIsSupportSessionCalibration())).append(";");
            buitInfo.append(System.lineSeparator());
        }
        writeToBackupFile("recordmode", buitInfo.toString());
    }

    /**
     * Parses recordmode lines into a map keyed by file path. A later line with the same path
     * replaces an earlier one. Returns an empty map when no backup exists.
     */
    public static Map<String, FileInfo> restoreFileInfoFromBackupFile() {
        Map<String, FileInfo> mapFileInfoList = new HashMap<>(16);
        String needReadbackupFile = isFileInBackupDirectory("recordmode");
        if (needReadbackupFile == null) {
            HwLog.debug(TAG, "needReadbackupFile == null");
            return mapFileInfoList;
        }
        List<String> backupInformationList = readFileByLines(needReadbackupFile);
        if (backupInformationList.isEmpty()) {
            return mapFileInfoList;
        }
        for (String str : backupInformationList) {
            FileInfo fileInfo = new FileInfo();
            str = VisualRecorderUtils.replaceBlankEnterChars(str);
            String information[] = str.split(";");
            // String.split drops trailing empty fields, so a line whose last field is empty has
            // fewer than seven parts and is skipped. For example, "/r/a.amr;1;0;p;0;v;1;" splits
            // into exactly seven parts and is kept.
            if (information.length != 7) {
                continue;
            }
            fileInfo.setFilePath(information[0]);
            fileInfo.setAnglePath(information[3]);
            fileInfo.setTransferVoice(information[5]);
            try {
                // The fallbacks -1, -1, 0 and 1 are the defaults passed to ParseUtils.parseLong. A
                // NumberFormatException that still escapes drops only this line.
                fileInfo.setRecordMode(ParseUtils.parseLong(information[1], -1L));
                fileInfo.setSpeechFlag(ParseUtils.parseLong(information[2], -1L));
                fileInfo.setIsFileUploaded(ParseUtils.parseLong(information[4], 0L));
                fileInfo.setIsSupportSessionCalibration(ParseUtils.parseLong(information[6], 1L));
            } catch (NumberFormatException e) {
                HwLog.error(TAG, "restoreFileInfoFromBackupFile: error");
                continue;
            }
            mapFileInfoList.put(information[0], fileInfo);
        }
        return mapFileInfoList;
    }

    /**
     * Prefers the primary copy, then the mirror on the other volume, and otherwise returns null.
     * The backup folder is created as a side effect. If it cannot be created, null is returned
     * without looking at the other volume.
     */
    public static String isFileInBackupDirectory(String filename) {
        RemainingTimeCalculator calculator = RemainingTimeCalculator.getInstance();
        String sdcardDir = calculator.getSdcardDirectory();
        String directory = sdcardDir + Config.RECORD_DIR_PATH + ".backup";
        if (!createDirectoryIfNeed(directory)) {
            return null;
        }
        HwLog.info(TAG, "isFileInBackupDirectory CreateSuccess");
        String curBackupDirectory =
                directory + File.separator + filename + ".txt";
        File backupFilePath = new File(curBackupDirectory);
        if (backupFilePath.exists()) {
            HwLog.info(TAG, "isFileInBackupDirectory curBackupDirectory1");
            return curBackupDirectory;
        } else {
            String otherCurBackupDirectory =
                    checkOtherSdcardFile(curBackupDirectory, filename);
            if (otherCurBackupDirectory != null) {
                return otherCurBackupDirectory;
            } else {
                HwLog.info(TAG, "isFileInBackupDirectory curBackupDirectory2");
                return null;
            }
        }
    }

    /**
     * Every line, blank ones included, is handed to insertTagFromBackupFile. The result is true
     * whenever the file had at least one line, whatever the individual inserts did.
     */
    public static boolean rewriteToDbFromBackupFile(String fileName) {
        List<String> taglist = readFileByLines(fileName);
        if(taglist.isEmpty()){
            return false;
        }
        NormalRecorderDatabaseHelper helper = NormalRecorderDatabaseHelper.getInstance();
        for (String tag : taglist) {
            tag = VisualRecorderUtils.replaceBlankEnterChars(tag);
            helper.insertTagFromBackupFile(tag);
        }
        return true;
    }

    /**
     * Both paths go through buildShareVtFilePath, so each one also triggers a media-scan broadcast
     * before the rename.
     */
    public static void renameTempVtFile(String oldFileName, String newFileName) {
        String oldFilePath = buildShareVtFilePath(oldFileName);
        String newFilePath = buildShareVtFilePath(newFileName);
        renameFile(oldFilePath, newFilePath);
    }

    /**
     * Tag backups are named by hashKeyForDisk of the recording name, so a rename moves the file
     * from the old hash to the new hash. Any file already at the new name is deleted first so
     * renameTo is not blocked. The old name is then replaced inside the text. The recordmode file
     * is finally regenerated from the file cache, so it reflects whatever path the cache holds at
     * that moment.
     */
    public static void renameBackupFiles(String oldFileName, String newFileName) {
        RemainingTimeCalculator calculator = RemainingTimeCalculator.getInstance();
        String sdcardDir = calculator.getSdcardDirectory();
        String directory = sdcardDir + Config.RECORD_DIR_PATH + ".backup";
        if (!createDirectoryIfNeed(directory)) {
            return;
        }
        String curtagFilePath =
                directory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(oldFileName) + "_tag.txt";
        String curtagFilePathNew =
                directory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(newFileName) + "_tag.txt";

        File curtagFile = new File(curtagFilePath);
        File curtagFileNew = new File(curtagFilePathNew);
        if (curtagFileNew.exists()) {
            HwLog.info(TAG, "deleteBackupFiles newTagFile.delete() = " + curtagFileNew.delete());
        }

        if (curtagFile.exists()) {
            boolean resultTag = curtagFile.renameTo(curtagFileNew);
            // Runs even if renameTo failed. In that case the new path usually does not exist,
            // readFileByLines returns an empty list, and nothing is rewritten.
            replaceFilePathInText(curtagFilePathNew, oldFileName, newFileName);
            HwLog.info(TAG, "tagFile.renameTo(newTagFile) = " + resultTag);
        }

        // The primary tag path is passed only so the other volume can be located; the mirror file
        // names are recomputed from the hashes.
        renameOtherCardBackupFile(curtagFilePath, oldFileName, newFileName);

        /** update backup file info */
        writeAllInfoIntoBackupFile();
    }

    /**
     * Mirrors the primary rename on the other volume: delete any existing target, rename, then
     * rewrite the embedded name. Unlike copyToOtherSdcardFile, it never creates the mirror backup
     * folder.
     */
    private static void renameOtherCardBackupFile(String filePath, String oldFileName, String newFileName) {
        String otherSDPath = getOtherSdcardPath(filePath);
        if (otherSDPath == null) {
            return;
        }
        File directoryDir = new File(otherSDPath);
        if (directoryDir.exists()) {
            String directory =
                    otherSDPath + Config.RECORD_DIR_PATH + ".backup" + File.separator;

            String othercurtagFilePath = directory + ImageMemoryCacheManager.hashKeyForDisk(oldFileName)
                    + "_tag.txt";
            File othercurtagFile = new File(othercurtagFilePath);

            String othercurtagFilePathNew = directory + ImageMemoryCacheManager.hashKeyForDisk(newFileName)
                    + "_tag.txt";
            File othercurtagFileNew = new File(othercurtagFilePathNew);
            if (othercurtagFileNew.exists()) {
                HwLog.info(TAG, "deleteOthercardFile newTagFile.delete() = " + othercurtagFileNew.delete());
            }
            if (othercurtagFile.exists()) {
                boolean resultTag = othercurtagFile.renameTo(othercurtagFileNew);
                replaceFilePathInText(othercurtagFilePathNew, oldFileName, newFileName);
                HwLog.info(TAG, "othertagFile.renameTo(newTagFile) = " + resultTag);
            }
        } else {
            HwLog.warn(TAG, "directoryDir not exist,donot need to copy");
        }
    }

    /**
     * Does nothing when either path is empty. An existing destination is deleted first, and the
     * rename is attempted only when the source exists. Both results are only logged.
     */
    private static void renameFile(String filePath, String newFilePath) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(newFilePath)) {
            File renameFile = new File(newFilePath);
            if (renameFile.exists()) {
                HwLog.error(TAG, "delete file result = " + renameFile.delete());
            }
            File oldFile = new File(filePath);
            if (oldFile.exists()) {
                HwLog.error(TAG, "renameTo result = " + oldFile.renameTo(new File(newFilePath)));
            }
        }
    }

    /**
     * Rewrites the whole file with every occurrence of the old name replaced. Lines come back
     * trimmed and are rejoined with the platform line separator. For example, with "a.amr" renamed
     * to "b.amr", "/r/a.amr;1;5000;..." becomes "/r/b.amr;1;5000;...". An empty or unreadable file
     * is left untouched.
     */
    private static void replaceFilePathInText(String filePath, String fileName, String newFileNameFile) {
        List<String> textList = readFileByLines(filePath);
        if (textList.isEmpty()) {
            return;
        }
        Iterator it = textList.iterator();
        StringBuilder buitText = new StringBuilder(CAPACITY_WRITE_AUDIO_INFO);
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str != null) {
                try {
                    // The old name is quoted, so dots and other regex characters in it match
                    // literally. The new name is quoted as a replacement string, so "$" and "\"
                    // in it are taken literally too.
                    str = str.replaceAll(Pattern.quote(fileName), Matcher.quoteReplacement(newFileNameFile));
                } catch (IndexOutOfBoundsException e) {
                    HwLog.error(TAG, "replaceFilePathInText: error");
                }
                // The line is written back even when the replacement threw, so no tag line is
                // lost.
                buitText.append(str).append(System.lineSeparator());
            }
        }
        writeContent(filePath, buitText.toString());
    }

    /**
     * Removes the hashed tag backup for one recording on both volumes. Its line in recordmode.txt
     * is left as it is.
     */
    public static void deleteBackupFiles(String fileName) {
        RemainingTimeCalculator calculator = RemainingTimeCalculator.getInstance();
        String sdcardDir = calculator.getSdcardDirectory();
        String directory = sdcardDir + Config.RECORD_DIR_PATH + ".backup";
        if (!createDirectoryIfNeed(directory)) {
            return;
        }
        String curtagFilePath =
                directory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(fileName) + "_tag.txt";
        File curtagFile = new File(curtagFilePath);
        if (curtagFile.exists()) {
            HwLog.info(TAG, "deleteBackupFiles curtagFile.delete() = " + curtagFile.delete());
        }
        deleteOtherCardFile(curtagFilePath, fileName);
    }

    /**
     * Uses filePath only to find the other volume, then deletes the mirror tag file if it exists.
     * A missing volume root only logs a warning.
     */
    private static void deleteOtherCardFile(String filePath, String fileName) {
        String otherSDPath = getOtherSdcardPath(filePath);
        if (otherSDPath == null) {
            return;
        }
        File directoryDir = new File(otherSDPath);
        if (directoryDir.exists()) {
            String directory =
                    otherSDPath + Config.RECORD_DIR_PATH + ".backup" + File.separator;
            String othercurtagFilePath = directory + ImageMemoryCacheManager.hashKeyForDisk(fileName)+
                    "_tag.txt";

            File othercurtagFile = new File(othercurtagFilePath);
            if (othercurtagFile.exists()) {
                boolean result = othercurtagFile.delete();
                HwLog.info(TAG, "deleteOtherCardFile: delete result = " + result);
            }

        } else {
            HwLog.warn(TAG, "directoryDir not exist,don't need to copy");
        }
    }

    /**
     * Reads from the cursor's current position to the end and skips rows that yield no tag. The
     * cursor is closed in finally after it has been read, so callers must not reuse it. A null or
     * empty cursor returns an empty list without being closed here.
     */
    public static List<String> getTagsFromCursor(RecorderTagCursor tagCursor) {
        List<String> taglist = new ArrayList<>(16);
        if (tagCursor == null || tagCursor.getCount() <= 0) {
            return taglist;
        }
        try {
            while (tagCursor.moveToNext()) {
                MultiTag tag = tagCursor.getTag();
                if (tag == null) {
                    continue;
                }
                StringBuilder buitTag = new StringBuilder(CAPACITY_WRITE_AUDIO_INFO);
                buitTag.append(tag.getCurFile()).append(";");
                buitTag.append(String.valueOf(tag.getTagType())).append(";");
                buitTag.append(String.valueOf(tag.getStartInSession())).append(";");

                String time = tag.getTextTag().getContent();
                if (time == null) {
                    buitTag.append("null");
                } else {
                    buitTag.append(time);
                }
                buitTag.append(";");

                String path = tag.getPicTag().getContent();
                if (path == null) {
                    buitTag.append("null");
                } else {
                    buitTag.append(path);
                }
                buitTag.append(";");

                String copyPach = tag.getPicTag().getCopyPicPath();
                if (copyPach == null) {
                    buitTag.append("null");
                } else {
                    buitTag.append(copyPach);
                }

                buitTag.append(";").append(System.lineSeparator());
                taglist.add(buitTag.toString());
            }
        } finally {
            tagCursor.close();
        }
        return taglist;
    }

    /**
     * Changes only the third field, the speech flag, on lines whose path equals filePath exactly,
     * and copies every other field as read. Lines without exactly seven fields are dropped from
     * the rewritten file. For example, with speechFlag 2, "/r/a.amr;1;0;p;0;v;1;" becomes
     * "/r/a.amr;1;2;p;0;v;1;". The source may be the mirror copy, but the result always goes
     * through writeToBackupFile to the primary file and is then mirrored.
     */
    public static void updateBackUpFileInfo(String filePath, long speechFlag) {
        if (filePath == null) {
            return;
        }
        String curBackupDirectory = isFileInBackupDirectory("recordmode");
        if (curBackupDirectory == null) {
            return;
        }
        List<String> backupInfoList = readFileByLines(curBackupDirectory);
        StringBuilder buitInfo = new StringBuilder(CAPACITY_WRITE_AUDIO_INFO);
        for(String str : backupInfoList) {
            str = VisualRecorderUtils.replaceBlankEnterChars(str);
            String[] infoStr = str.split(";");
            if (infoStr.length != 7) {
                continue;
            }
            buitInfo.append(infoStr[0]).append(";");
            buitInfo.append(infoStr[1]).append(";");
            if (filePath.equals(infoStr[0])) {
                buitInfo.append(String.valueOf(speechFlag));
            } else {
                buitInfo.append(infoStr[2]);
            }
            buitInfo.append(";");
            buitInfo.append(infoStr[3]).append(";"); //anglepath
            buitInfo.append(infoStr[4]).append(";"); //isfileload
            buitInfo.append(infoStr[5]).append(";"); //transfer voice
            buitInfo.append(infoStr[6]).append(";"); //session calibration
            buitInfo.append(System.lineSeparator());
        }
        writeToBackupFile("recordmode", buitInfo.toString());
    }
}
