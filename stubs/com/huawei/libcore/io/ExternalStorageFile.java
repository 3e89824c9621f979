/*
 * Stand-in for the EMUI libcore class com.huawei.libcore.io.ExternalStorageFile, a File on
 * external storage; without the vendor path mapping it is a plain java.io.File.
 */
package com.huawei.libcore.io;

import java.io.File;

public class ExternalStorageFile extends File {
    public ExternalStorageFile(String path) {
        super(path);
    }
}
