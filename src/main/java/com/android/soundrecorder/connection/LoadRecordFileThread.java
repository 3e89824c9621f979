/*
 * Receives a recording sent from a wearable as a data Asset, saves it under the record directory
 * on external storage and reports the outcome back with a DataItem. run checks the inputs and free
 * space, creates the target file, then asks the DataClient for the asset's stream. The copy
 * happens later, in the success listener of that request. Each reported outcome goes through
 * sendReply with a result code: 0 for success, 1 for a missing asset, name or stream, 2 for low
 * storage, 3 for a failed file creation, and 4 for a failed write or a size mismatch.
 */
package com.android.soundrecorder.connection;

import android.os.Environment;
import android.os.StatFs;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.Log;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LoadRecordFileThread
 */
public class LoadRecordFileThread implements Runnable {
    private static final String TAG = "LoadRecordFileThread";
    private Asset mProfileAsset;
    private long mFileSize;
    /**
     * Built once when the class loads, from the external storage root plus Config.RECORD_DIR_PATH.
     * createFile appends the received name to it.
     */
    private static final String RECORD_PATH =
            Environment.getExternalStorageDirectory() + Config.RECORD_DIR_PATH;
    /**
     * Only sent back in the reply, while the saved location comes from mFileName alone.
     */
    private String mFilePath;
    private String mFileName;


    public LoadRecordFileThread(Asset profileAsset, long fileSize, String filePath,
                                String fileName) {
        mProfileAsset = profileAsset;
        mFileSize = fileSize;
        mFilePath = filePath;
        mFileName = fileName;
    }

    @Override
    public void run() {
        Log.i(TAG, "run " + Thread.currentThread().getName());
        loadRecordFromAsset(mProfileAsset, mFileSize, mFileName);
    }

    // Convert asset back to a file and store the file in the phone.
    private void loadRecordFromAsset(Asset asset, long fileSize, String fileName) {
        Log.d(TAG, "loadRecordFromAsset() Thread name: " + Thread.currentThread().getName());
        // A null asset or name gets code 1 before any storage work starts.
        if (asset == null || fileName == null) {
            Log.e(TAG, "loadRecordFromAsset() asset or fileName is null !");
            sendReply(1);
            return;
        }

        // The file is written to the external storage, which must keep 100 MB free
        // besides the file.
        Log.d(TAG, "loadRecordFromAsset() Wearable.DataApi.getFdForAsset end");
        long availableSize = getAvailableExternalMemorySize();
        Log.d(TAG, "loadRecordFromAsset() fileSize = " + fileSize);
        Log.d(TAG, "loadRecordFromAsset() getAvailableExternalMemorySize availableSize = "
                + availableSize);
        // 104857600 is 100 MiB, that is 100 × 1024 × 1024. For example, with 150 MiB free, a 60
        // MiB file needs 160 MiB and gets code 2, while a 40 MiB file passes.
        if (availableSize < fileSize + 104857600L) {
            Log.e(TAG, "loadRecordFromAsset() phone have not enough storage");
            sendReply(2);
            return;
        }

        // Create File
        File saveDataFile = createFile(RECORD_PATH + fileName);
        // createFile returns null for a name that leads outside the record directory and also for
        // a failed mkdirs or createNewFile, so each of these is reported as code 3.
        if (saveDataFile == null) {
            Log.e(TAG, "loadRecordFromAsset() create file is failed!");
            // Report the failure to the sender
            sendReply(3);
        } else {
            try {
                // getFdForAsset is asynchronous and only a success listener is attached. An
                // exception thrown while starting the request is logged and no reply is sent.
                Wearable.getDataClient(AppUtils.getApp()).getFdForAsset(asset)
                        .addOnSuccessListener(response ->
                            this.onSuccess(fileSize, saveDataFile, response));
            } catch (IllegalStateException e) {
                Log.e(TAG, "loadRecordFromAsset: illegal");
            } catch (Exception e) {
                Log.e(TAG, "loadRecordFromAsset: error");
            }
        }
    }

    private void onSuccess(long fileSize, File saveDataFile,
                          DataClient.GetFdForAssetResponse response) {
        if (saveDataFile == null || response == null) {
            Log.e(TAG, "onSuccess: illegal parameter");
            return;
        }
        // sendResult starts at 0 and only ever becomes 4, so a failed write and a size mismatch
        // give the same code. The size check also runs after a failed write.
        int sendResult = 0;
        try {
            InputStream assetInputStream = response.getInputStream();
            if (assetInputStream == null) {
                Log.e(TAG, "onSuccess: assetInputStream = null");
                sendReply(1);
                return;
            }
            boolean isSuccess = writeFile(saveDataFile, assetInputStream);
            if (!isSuccess) {
                Log.e(TAG, "onSuccess: write file is failed!");
                sendResult = 4;
            }
            // The length on disk is compared with the size the sender declared. For example, if
            // 4096 bytes were declared but 4000 were written, the reply is code 4.
            if (saveDataFile.length() != fileSize) {
                Log.e(TAG, "onSuccess: FileSize unequal; file.length"
                        + saveDataFile.length() + " mFileSize" + fileSize);
                sendResult = 4;
            }
            // Report the transfer result to the sender
            sendReply(sendResult);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onSuccess: illegal");
        } catch (Exception e) {
            Log.e(TAG, "onSuccess: error");
        }

    }

    // Create a file by combining the file path and file name
    // sent by the client with the storage directory of the phone.
    private File createFile(String filePath) {
        File file = new File(filePath);
        // A name such as ../x that resolves outside RECORD_PATH is rejected before anything is
        // created on disk.
        if (!isInRecordDir(file)) {
            Log.e(TAG, "createFile() file is outside the record directory");
            return null;
        }
        boolean createResult;
        // Get the parent path of the file.
        File parentFile = file.getParentFile();
        // The received name may hold subdirectories, so missing parents are made first.
        if (parentFile != null && !parentFile.exists()) {
            createResult = parentFile.mkdirs();
            Log.d(TAG, "createFile() createDirResult = " + createResult);
            if (!createResult) {
                return null;
            }
        }
        // An existing file is returned as it is, and writeFile's FileOutputStream then writes over
        // it from the start.
        if (!file.exists()) {
            try {
                createResult = file.createNewFile();
                Log.d(TAG, "createFile() createFileResult = " + createResult);
                if (!createResult) {
                    file = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "createFile() create new file fail!" + e.getMessage());
                file = null;
            }
        }
        return file;
    }

    // Checks that the file lies within the record directory.
    private static boolean isInRecordDir(File file) {
        try {
            String basePath = new File(RECORD_PATH).getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            // Canonical paths resolve the dot segments and symlinks. The added separator stops a
            // sibling directory whose name only begins with the base name from matching, and it
            // also rejects the base directory itself.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that can't be resolved counts as outside the directory.
            Log.e(TAG, "isInRecordDir() resolve path fail!");
            return false;
        }
    }

    // Gets the size of the external memory available on the phone.
    private long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free space is the block size times the number of blocks available to apps. For example,
        // 4096-byte blocks × 25600 blocks give 100 MiB.
        return (blockSize * availableBlocks);
    }

    // Read the asset and write a file
    private boolean writeFile(File saveDataFile, InputStream assetInputStream) {
        if (saveDataFile == null || assetInputStream == null) {
            Log.e(TAG, " writeFile() outputStream or assetInputStream is null !");
            return false;
        }
        boolean result = true;
        int byteCount;
        byte[] buffer = new byte[1024 * 8];

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(saveDataFile); //Writing files
            // read returns -1 only at the end of the stream. Each pass writes exactly byteCount
            // bytes, which can be fewer than the 8 KiB buffer holds.
            while ((byteCount = assetInputStream.read(buffer,0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, byteCount);
            }
        } catch (FileNotFoundException e) {
            result = false;
            Log.e(TAG, " writeFile() FileNotFoundException. ");
        } catch (IOException e) {
            result = false;
            Log.e(TAG, " writeFile() IOException. ");
        } finally {
            // Both streams are closed on every path, including failures. A close error is logged
            // but leaves result unchanged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, " writeFile() close error");
                }
            }
            try {
                assetInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, " writeFile() asset close error");
            }
            Log.d(TAG, " writeFile() write finish");
        }
        return result;
    }

    // Put a DataItem that reports the transfer result back to the wearable.
    private void sendReply(int resultCode) {
        Log.d(TAG, "sendReply() start");
        PutDataRequest request;
        try {
            PutDataMapRequest dataMapRequest =
                    PutDataMapRequest.create("/send_record_file_reply/" + mFileName);
            dataMapRequest.getDataMap().putInt("result_code", resultCode);
            dataMapRequest.getDataMap().putString("record_file_path", mFilePath);
            dataMapRequest.getDataMap().putLong("record_send_time", System.currentTimeMillis());
            request = dataMapRequest.asPutDataRequest();
            // The outcome of the put is only logged, and a failed put does not change anything
            // else here.
            Wearable.getDataClient(AppUtils.getApp())
                    .putDataItem(request)
                    .addOnCompleteListener(task -> Log.d(TAG,
                            "sendReply() end sendResult = " + task.isSuccessful()))
                    .addOnSuccessListener(result -> Log.d(TAG, "sendReply() Data item set: " +
                            request.getUri()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "sendReply: illegal state");
        } catch (Exception e) {
            Log.e(TAG, "sendReply: error");
        }
    }
}
