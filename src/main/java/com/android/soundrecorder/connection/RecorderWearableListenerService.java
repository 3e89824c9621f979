package com.android.soundrecorder.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.Log;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.huawei.soundrecorder.util.ActivityUtils;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

/**
 * <p>A class for <code>WearableListenerService</code>.</p>
 */
public class RecorderWearableListenerService extends WearableListenerService {
    /**
     * File names are appended to this path directly, with no separator added between them.
     */
    private static final String RECORD_PATH = Environment.getExternalStorageDirectory()
            + Config.RECORD_DIR_PATH;

    /**
     * Starts the service; without an intent it is not restarted.
     *
     * @param intent the start intent.
     * @param flags the start flags.
     * @param startId the start id.
     * @return status code.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RecorderWearableListenerService", "onStartCommand()");
        // A null intent returns START_NOT_STICKY, so the system does not restart the service to
        // redeliver a null intent. Otherwise the base class decides.
        if (intent == null) {
            Log.e("RecorderWearableListenerService", "onStartCommand() intent=null");
            return START_NOT_STICKY;
        }
        int code = super.onStartCommand(intent, flags, startId);
        return code;
    }


    /**
     * Sends a recording to the paired device as a "/send_record_file/<name>" data item, with the
     * keys that onDataChanged reads on the receiving side. The put is not waited for.
     *
     * @param context the context.
     * @param filePath the path of the recording.
     */
    public static void syncRecordFile(Context context, String filePath) {
        File file = filePath == null ? null : new File(filePath);
        if (context == null || file == null || !file.isFile()) {
            Log.e("RecorderWearableListenerService", "syncRecordFile() no file to send");
            return;
        }
        try {
            PutDataMapRequest dataMapRequest =
                    PutDataMapRequest.create("/send_record_file/" + file.getName());
            DataMap dataMap = dataMapRequest.getDataMap();
            dataMap.putString("record_file_name", file.getName());
            dataMap.putLong("record_file_size", file.length());
            dataMap.putString("record_file_path", filePath);
            dataMap.putLong("record_send_time", System.currentTimeMillis());
            dataMap.putAsset("record_file_data", Asset.createFromUri(Uri.fromFile(file)));
            Wearable.getDataClient(context).putDataItem(dataMapRequest.asPutDataRequest());
        } catch (IllegalArgumentException e) {
            Log.e("RecorderWearableListenerService", "syncRecordFile: illegal");
        }
    }

    /** Called when a peer is connected. */
    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        Log.d("RecorderWearableListenerService", "onPeerConnected()");
    }


    /** Called when a peer is disconnected. */
    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        Log.d("RecorderWearableListenerService", "onPeerDisconnected()");
    }


    /** If there is a message come, Handle the message event */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("RecorderWearableListenerService", "onMessageReceived()");
        if (messageEvent == null) {
            Log.e("RecorderWearableListenerService", "onMessageReceived() messageEvent is null!");
            return;
        }

        // Exceptions from a bad message are logged here and never leave the listener callback.
        try {
            String path = messageEvent.getPath();
            // Only "/request_open_on_phone/" is acted on, compared ignoring case and with both
            // slashes. Any other path is logged and dropped.
            if (null == path) {
                Log.e("RecorderWearableListenerService",
                        "onMessageReceived() messageEvent path is null");
            } else if ("/request_open_on_phone/".equalsIgnoreCase(path)) {
                requestOpenOnPhone();
            } else {
                Log.e("RecorderWearableListenerService", "onMessageReceived(), path is invalid.");
            }
        } catch (IllegalArgumentException e) {
            Log.e("RecorderWearableListenerService", "onMessageReceived: illegal");
        } catch (Exception e) {
            Log.e("RecorderWearableListenerService", "onMessageReceived: error");
        }
    }


    /** Receiver to notify the event change */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The base class is called first. A null buffer is then ignored.
        super.onDataChanged(dataEvents);
        if (dataEvents != null) {
            try {
                Log.d("RecorderWearableListenerService", "onDataChanged() mDataListener started");
                Iterator iter = dataEvents.iterator();
                boolean isExit = false;
                // isExit ends the loop after the current event once an event has a null item, URI
                // or path. The continue on that branch goes back to this condition.
                while (iter.hasNext() && !isExit) {
                    DataEvent event = (DataEvent) iter.next();
                    if (event != null && event.getDataItem() != null) {
                        Uri event_uri = event.getDataItem().getUri();
                        if (event_uri == null || event_uri.getPath() == null) {
                            isExit = true;
                            Log.e("RecorderWearableListenerService",
                                    "onDataChanged() event_uri is null!");
                            continue;
                        }
                        // A deleted item is skipped, and later events in this buffer are still
                        // handled.
                        if (event.getType() == DataEvent.TYPE_DELETED) {
                            Log.d("RecorderWearableListenerService",
                                    "onDataChanged() event type is TYPE_DELETED!");
                            continue;
                        }
                        Log.d("RecorderWearableListenerService",
                                "onDataChanged() event type is TYPE_CHANGED!");
                        String path = event_uri.getPath();
                        Log.d("RecorderWearableListenerService",
                                "onDataChanged() path = " + path);
                        // Only items under the "/send_record_file/" prefix start a download. Other
                        // changed items are only logged.
                        if (path.startsWith("/send_record_file/")) {
                            DataMapItem mapItem = DataMapItem.fromDataItem(event.getDataItem());
                            String fileName = mapItem.getDataMap().getString("record_file_name");
                            // rename returns null for a null, empty or ".." name, and that null is
                            // passed on to the loader.
                            String reFileName = rename(fileName);
                            long fileSize = mapItem.getDataMap().getLong("record_file_size");
                            String filePath = mapItem.getDataMap().getString("record_file_path");
                            mapItem.getDataMap().getLong("record_send_time");
                            Asset profileAsset = mapItem.getDataMap().getAsset("record_file_data");
                            // The asset is fetched on another thread, so this callback does not
                            // wait for the file transfer.
                            startLoadThread(profileAsset, fileSize, filePath, reFileName);
                        }
                    } else {
                        isExit = true;
                        Log.e("RecorderWearableListenerService",
                                "onDataChanged() event is null!");
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e("RecorderWearableListenerService", "onDataChanged: illegal data error");
            } catch (IllegalStateException e) {
                Log.e("RecorderWearableListenerService", "onDataChanged: illegal data error");
            } catch (Exception e) {
                // Catch the exception and log it.
                Log.e("RecorderWearableListenerService", "onDataChanged: error");
            }
        }
    }

    /**
     * Builds a local name for an incoming file. It keeps only the last path segment and adds a
     * counter until the name does not yet exist under RECORD_PATH.
     */
    private String rename(String fileName) {
        if (null == fileName) {
            return null;
        }
        // keep only the last name segment so the file stays in the record folder
        String strFileName = new File(fileName).getName();
        if (strFileName.isEmpty() || "..".equals(strFileName)) {
            return null;
        } else {
            int num = 1;
            String strTempFileName = "";
            // insert a "(n)" counter before the extension until the name is free
            while (isExitFileName(strFileName)) {
                // The template is built once, on the first collision, with "(/)" before every dot,
                // or at the end of a name without a dot.
                // getName() strips separators, so the only "/" left is this placeholder. For
                // example, "x.amr" is tried as "x(2).amr", then "x(3).amr".
                if (1 == num) {
                    strTempFileName = strFileName.contains(".")
                            ? strFileName.replace(".", "(/).") : strFileName + "(/)";
                }
                num++;
                strFileName = strTempFileName.replace("/", String.valueOf(num));
            }
            return strFileName;
        }
    }

    private boolean isExitFileName(String fileName) {
        File file = new File(RECORD_PATH + fileName);
        return file.exists();
    }

    private void startLoadThread(Asset profileAsset, long fileSize,
            String filePath, String filename) {
        LoadRecordFileThread loadRecordFileThread = new LoadRecordFileThread(
                profileAsset, fileSize, filePath, filename);
        // runAsync without an executor runs on the common pool. The returned future is not kept.
        CompletableFuture.runAsync(loadRecordFileThread);
    }

    private void requestOpenOnPhone() {
        Intent mRecordListIntent = new Intent(this, RecordListActivity.class);
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
        mRecordListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(RecorderWearableListenerService.this, mRecordListIntent);
    }
}
