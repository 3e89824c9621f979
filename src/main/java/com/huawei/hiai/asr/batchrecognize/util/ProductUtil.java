package com.huawei.hiai.asr.batchrecognize.util;

public class ProductUtil {
    private ProductUtil() {}

    /**
     * check is oem product
     *
     * @return status true for oem product
     */
    public static boolean isOemProduct() {
        // Always false here, so every OEM-only branch in the works is skipped.
        return false;
    }

    /**
     * ProductFlavor
     */
    public static final class ProductFlavor {
        public static final String OEM = "oem";
    }
}
