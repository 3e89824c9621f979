/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. DataClient stores each put
 * item by path and hands it, as a changed event, to every running WearableListenerService;
 * getDataItem reads a stored item back (null when none); getFdForAsset streams an asset's bytes or
 * file.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataClient {
    private final Map<String, DataItem> mItems = new ConcurrentHashMap<>();

    DataClient() {
    }

    /** The open stream of an asset. */
    public static class GetFdForAssetResponse {
        private final InputStream mStream;

        GetFdForAssetResponse(InputStream stream) {
            mStream = stream;
        }

        public InputStream getInputStream() {
            return mStream;
        }
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        if (asset == null) {
            return Tasks.forException(new IllegalArgumentException("asset is null"));
        }
        try {
            return Tasks.forResult(new GetFdForAssetResponse(asset.open()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DataItem> getDataItem(Uri uri) {
        return Tasks.forResult(mItems.get(uri.getPath()));
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(request.getUri(), request.mMap);
        mItems.put(request.getUri().getPath(), item);
        WearableListenerService.dispatchDataChanged(
                new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
        return Tasks.forResult(item);
    }
}
