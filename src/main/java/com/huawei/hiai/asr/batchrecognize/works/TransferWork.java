/*
 * Copies the audio file named by the task uri into the app's files directory, converts it with
 * AudioConvertLib into an m4a file next to it, and records the result for later steps. prepare
 * builds srcPath and destPath, checks that both stay inside the files directory, clears any
 * leftovers, copies the source and creates the converter, so it must succeed before work runs.
 * work converts srcPath into destPath and either reports the error code or calls handleComplete.
 * handleComplete saves a fresh BatchRecSpec pointing at the converted file, deletes the copied
 * source and emits a state event to the listener.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpec;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpecDao;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.error.BatchRecognizeException;
import com.huawei.hiai.asr.batchrecognize.event.BatchStateEvent;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.util.AudioConvertLib;
import com.huawei.hiai.asr.batchrecognize.util.FileLabelUtil;
import com.huawei.hiai.asr.batchrecognize.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class TransferWork extends BaseBatchWork {
    private static final String TAG = "TransferTask";

    private AudioConvertLib audioConvert;

    private String destPath;

    private String srcPath;

    @Override
    protected void work() {
        // A nonzero code skips handleComplete, so no spec is saved and the copied source file is
        // left in place.
        int errCode = audioConvert.convertAudio(srcPath, destPath);
        if (errCode != 0) {
            handleError(new BatchRecognizeException(errCode, "Transfer work failed"));
            return;
        }
        handleComplete();
    }

    @Override
    protected boolean prepare() {
        if (null == listener) {
            Log.w(TAG, "listener is null ");
            return false;
        }
        if (null == data) {
            Log.w(TAG, "data is null ");
            return false;
        }

        Uri uri = Uri.parse(this.uri);
        String basePath = context.getFilesDir() + File.separator
            + uri.getEncodedAuthority() + FilenameUtils.getFullPath(uri.getEncodedPath()) + data.getOrderId();
        srcPath = basePath + "." + FilenameUtils.getExtension(uri.getEncodedPath());
        destPath = basePath + "_transfer.m4a";

        File filesDir = context.getFilesDir();
        // The uri's authority and path go into the local path, so both paths are resolved and
        // checked before anything is deleted or written.
        if (!isInsideDir(filesDir, srcPath) || !isInsideDir(filesDir, destPath)) {
            Log.w(TAG, "local path is outside files dir");
            listener.onError(10, this.uri);
            return false;
        }

        // Delete file
        FileUtils.deleteQuietly(new File(srcPath));
        FileUtils.deleteQuietly(new File(destPath));

        // copy orignal file
        if (!copyUriFileToLocal(this.uri, srcPath)) {
            return false;
        }

        // init convert lib
        audioConvert = new AudioConvertLib();
        return true;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The added
     * separator makes baseDir itself and sibling folders such as "files2" fail the check. If
     * resolving throws, the path counts as outside.
     */
    private static boolean isInsideDir(File baseDir, String path) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * copy uri file to local file
     *
     * @param fileId        file id
     * @param strOutputPath output path
     */
    private boolean copyUriFileToLocal(String fileId, String strOutputPath) {
        Log.i(TAG, "copy uri file to local file...");
        byte[] bytes = new byte[1024 * 1024];
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            String scheme = Uri.parse(fileId).getScheme();
            Log.i(TAG, "scheme:" + scheme);
            // A uri with no scheme or the "file" scheme is read straight from its path; any other
            // scheme goes through the content resolver.
            if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
                String filePath = Uri.parse(fileId).getPath();
                // This early return does not call the listener, unlike the IOException path below.
                if (TextUtils.isEmpty(filePath)) {
                    Log.i(TAG, "fileUri getPath is null");
                    return false;
                }
                File localFile = new File(filePath);
                inStream = new FileInputStream(localFile);
            } else {
                inStream = context.getContentResolver().openInputStream(Uri.parse(fileId));
            }

            File destFile = new File(strOutputPath);
            outStream = FileUtils.openOutputStream(destFile);

            // Copies in 1 MiB chunks until read returns a negative count at end of stream.
            while (inStream != null) {
                int byteRead = inStream.read(bytes);
                if (byteRead < 0) {
                    break;
                }
                outStream.write(bytes, 0, byteRead);
            }

            FileLabelUtil.setLabel(context,strOutputPath,"S3");

        } catch (IOException ex) {
            listener.onError(10, fileId);
            return false;
        } finally {
            FileUtil.closeStream(inStream);
            FileUtil.closeStream(outStream);
        }
        return true;
    }

    @Override
    protected void handleComplete() {
        // The session id of any existing spec is kept, and a random UUID is used only when there
        // is none or it is empty.
        String uuid = "";
        if (null != batchRecSpec) {
            uuid = batchRecSpec.getSessionId();
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }

        // save a new batchRecSpec for the transferred file, keeping the session id
        batchRecSpec = new BatchRecSpec(uri);
        batchRecSpec.setSessionId(uuid);
        batchRecSpec.setPath(destPath);
        batchRecSpec.setState(State.TRANSFERWORK);
        // The length is read from the converted file, not the original.
        batchRecSpec.setFileLength(new File(destPath).length());
        batchRecSpec.setCreateTime(System.currentTimeMillis());
        BatchRecSpecDao.updateBatchRecSpec(batchRecSpec);

        // delete origin file
        FileUtils.deleteQuietly(new File(srcPath));
        BatchStateEvent batchStateEvent = new BatchStateEvent(1, batchRecSpec.getState(), uri);
        listener.onEvent(1,
            environment.getGson().toJson(batchStateEvent));
        super.handleComplete();
        Log.d(TAG, "work handle Completed");
    }
}
