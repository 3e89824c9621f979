package com.huawei.hiai.asr.batchrecognize.net.grs;

import android.content.Context;

import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

/**
 * This BatchGrsManager is to access BatchGrsClient
 */
public class BatchGrsManager {
    private static final String TAG = BatchGrsManager.class.getSimpleName();
    private static final String COUNTRY_CODE = "CN";
    private GrsClient grsClient;

    /**
     * The service country is always set to "CN", whatever the device locale.
     */
    public BatchGrsManager(Context context) {
        GrsBaseInfo info = new GrsBaseInfo();
        info.setSerCountry(COUNTRY_CODE);
        grsClient = new GrsClient(context, info);
    }

    /**
     * get grsBatchUrl from the grs client. returns "" if the grs sdk is not present.
     *
     * @param SERVICE_NAME grs service name
     * @param value batch http server url
     * @return batch http server url
     */
    public String syncBatchUrl(String SERVICE_NAME, String value)  {
        // Stays "" if the lookup throws NoClassDefFoundError, so callers must handle an empty URL.
        String SYN_BATCH_URL = "";
        try {
            SYN_BATCH_URL = grsClient.synGetGrsUrl(SERVICE_NAME, value);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "syncBatchUrl fail, grs sdk not exist ");
        }

        return SYN_BATCH_URL;
    }

    public void forceExpire() {
       grsClient.forceExpire();
    }
}
