/*
 * Stand-in for the EMUI class com.huawei.fileprotect.HwSfpPolicyManager (file security labels of
 * the vendor file-protection service). Labels are kept in this process, per file path and name;
 * no protection is applied to the files.
 */
package com.huawei.fileprotect;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HwSfpPolicyManager {
    private static final HwSfpPolicyManager DEFAULT = new HwSfpPolicyManager();

    private final Map<String, String> mLabels = new ConcurrentHashMap<>();

    public static HwSfpPolicyManager getDefault() {
        return DEFAULT;
    }

    /** Returns 0 on success, -1 when the file does not exist. */
    public int setLabel(Context context, String path, String name, String value, int storageType) {
        if (path == null || name == null || value == null || !new File(path).exists()) {
            return -1;
        }
        mLabels.put(path + "\n" + name, value);
        return 0;
    }

    /** The label's value, null when none is set. */
    public String getLabel(Context context, String path, String name) {
        return path == null || name == null ? null : mLabels.get(path + "\n" + name);
    }
}
