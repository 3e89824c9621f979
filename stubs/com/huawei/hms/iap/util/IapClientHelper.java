/*
 * Stand-in for the HMS in-app purchase helper com.huawei.hms.iap.util.IapClientHelper.
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    /**
     * The return code an IAP screen put in its result ("returnCode"); -1 when there is none.
     */
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra("returnCode", -1);
    }
}
