/*
 * Holds a name string; setName replaces it and logs the new value at debug level.
 */
package com;

import com.android.soundrecorder.util.HwLog;

public class ProguardFlag {
    private String name = "";

    public ProguardFlag(String str) {
        this.name = str;
    }

    public void setName(String str) {
        this.name = str;
        HwLog.debug("ProguardFlag", str);
    }
}
