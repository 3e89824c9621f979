/*
 * Asks the media provider to scan one existing file by sending a scan broadcast aimed at the
 * provider package that suits the platform level. The single instance is built lazily by the
 * holder class on the first getInstance call, and the helper keeps no state between calls.
 */
package com.huawei.soundrecorder.model.media;

import android.content.Intent;
import android.net.Uri;

import com.android.soundrecorder.util.AppUtils;

import java.io.File;

public class MediaProviderHelper {
    private static final String MEDIA_PROVIDER_PACKAGE = "com.android.providers.media";
    private static final String MEDIA_PROVIDER_PACKAGE_SDK_VERSION_OVER_Q = "com.android.providers.media.module";

    private MediaProviderHelper() {

    }

    public static MediaProviderHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void scanAsync(File file) {
        // A null or missing file sends nothing.
        if (file == null || !file.exists()) {
            return;
        }
        // When AppUtils.isAtLeastR() holds, the module package is targeted, otherwise the older
        // one; setting the package limits delivery to that one app.
        Intent intent = new Intent()
                .setPackage(AppUtils.isAtLeastR()
                        ? MEDIA_PROVIDER_PACKAGE_SDK_VERSION_OVER_Q : MEDIA_PROVIDER_PACKAGE)
                .setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                .setData(Uri.fromFile(file));
        AppUtils.getApp().sendBroadcast(intent);
    }

    private static class InstanceHolder {
        private static final MediaProviderHelper INSTANCE = new MediaProviderHelper();
    }
}
