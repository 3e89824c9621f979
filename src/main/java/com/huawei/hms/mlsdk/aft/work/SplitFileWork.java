package com.huawei.hms.mlsdk.aft.work;

import com.huawei.hms.mlsdk.aft.database.SplitFileDao;
import com.huawei.hms.mlsdk.aft.database.SplitFileRecord;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.util.FileUtil;
import com.huawei.hms.mlsdk.aft.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Splits the audio file into blocks and records each block locally.
 */
public class SplitFileWork extends WorkBase {
    @Override
    protected int work() {
        Logger.info("SplitWork", "work: ");

        // A started task has already been split, and its source file was deleted after splitting.
        if (task.getStarted()) {
            return 0;
        }

        int splitSize = splitFile(new File(task.getFilePath()), task.getBlockSize());
        if (splitSize == -1) {
            Logger.error("SplitWork", "splitFile failed ");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11112, "");
            }
            cleanupTask(task.getTaskId());
            return -1;
        }

        task.setBlockCount(splitSize);
        uploadRecord = UploadFileDao.getByTaskNum(task.getTaskId());
        if (uploadRecord != null) {
            uploadRecord.setSplitCounts(splitSize);
            uploadRecord.setStatus(1);
            UploadFileDao.save(uploadRecord);
        }
        // After this the block files are the only copy of the audio. It runs even when no record
        // was found.
        FileUtil.deleteFile(new File(task.getFilePath()));
        return 0;
    }

    /**
     * Splits the file into blocks of roughly equal size.
     *
     * @param src           file to split
     * @param splitFileSize maximum size of a block
     * @return number of blocks, or -1 on failure
     */
    private int splitFile(File src, long splitFileSize) {
        int ret = -1;
        long partToRead;
        long lenToSkip;
        // This is rounding-up division. A 70 MiB file with 30 MiB blocks gives 3 blocks.
        int splitSize = (int) (src.length() % splitFileSize == 0 ? src.length() / splitFileSize
            : src.length() / splitFileSize + 1);
        if (splitSize == 0) {
            return ret;
        }
        RandomAccessFile fromFile = null;
        try {
            fromFile = new RandomAccessFile(src, "r");
            long fromRealSize = fromFile.length();

            // Blocks are spread evenly rather than filled to the maximum: 70 MiB over 3 blocks
            // gives about 23.3 MiB each. The last block takes any remainder.
            partToRead = fromRealSize / splitSize;
            long startPos, endPos;
            startPos = 0;
            endPos = 0;
            // All blocks but the last end at a multiple of partToRead. Each one starts where
            // writeSegment says the previous one stopped.
            for (int i = 0; i < splitSize - 1; i++) {
                endPos += partToRead;
                startPos = writeSegment(src.getCanonicalPath(), i, startPos, endPos);
                if (startPos == -1) {
                    return ret;
                }
            }
            // The last block runs to the end of the file and is written only if bytes remain.
            lenToSkip = fromRealSize - startPos;
            if (lenToSkip > 0) {
                if (writeSegment(
                    src.getCanonicalPath(), splitSize - 1, startPos, fromRealSize) == -1) {
                    return ret;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.error("SplitWork", "e:" + e.getMessage());
            return ret;
        } catch (IOException e) {
            Logger.error("SplitWork", "e:" + e.getMessage());
            return ret;
        } finally {
            if (fromFile != null) {
                try {
                    fromFile.close();
                } catch (IOException e) {
                    Logger.error("SplitWork", "e:" + e.getMessage());
                }
            }
        }
        return splitSize;
    }

    /**
     * Writes one block of the source file to its own file and records it.
     *
     * @param src      path of the source file
     * @param segment  zero-based block index
     * @param startPos position to start reading from
     * @param endPos   position at which reading stops
     * @return start position for the next block, or -1 on failure
     */
    private long writeSegment(String src, int segment, long startPos, long endPos) {
        RandomAccessFile readFile;
        String prefix = FileUtil.getPathWithoutExtension(src);
        long position;
        try {
            readFile = new RandomAccessFile(new File(src), "r");
            String segmentName =
                prefix + "_" + (segment + 1) + "." + FileUtil.getExtension(src);
            String encryptSegName =
                prefix + "encrypt_" + (segment + 1) + "." + FileUtil.getExtension(src);
            File saveFile = new File(segmentName);
            if (fileExists(saveFile)) {
                FileUtil.deleteFile(saveFile);
            }

            if (fileExists(saveFile)) {
                position = 0;
            } else {
                RandomAccessFile writeFile = new RandomAccessFile(saveFile, "rw");
                byte[] bytes = new byte[8192];
                int byteCount;
                readFile.seek(startPos);
                // The buffer is read before the pointer check, so the buffer that passes endPos is
                // read but never written. With startPos 0 and endPos 20000, 16384 bytes are
                // written and the pointer ends at 24576.
                while ((byteCount = readFile.read(bytes)) != -1
                    && readFile.getFilePointer() <= endPos) {
                    writeFile.write(bytes, 0, byteCount);
                }

                position = readFile.getFilePointer();
                if (byteCount == -1) {
                    // The end of the file was reached and every buffer was written.
                    position += 8192L;
                }
                readFile.close();
                writeFile.close();

                // Block numbers in the record and file names are 1-based. Each new block starts
                // with status 0.
                SplitFileRecord blockInfoDb = new SplitFileRecord(task.getAppId(), task.getTaskId(),
                    task.getRemoteTaskId(), 0, segment + 1, segmentName, encryptSegName);
                SplitFileDao.insert(blockInfoDb);
            }
        } catch (FileNotFoundException e) {
            Logger.error("SplitWork", "e:" + e.getMessage());
            return -1;
        } catch (IOException e) {
            Logger.error("SplitWork", "e:" + e.getMessage());
            return -1;
        }
        // The last buffer read was not written, so the next block starts there.
        return position - 8192L;
    }

    private boolean fileExists(File file) {
        return file.exists();
    }
}
