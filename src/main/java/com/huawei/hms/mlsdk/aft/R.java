package com.huawei.hms.mlsdk.aft;

public final class R {
    private R() {

    }

    public static final class string {

        public static final int common_huawei_services_unknown_issue = 0x7f120078;
        public static final int app_name = 0x7f120041;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 0x7f150002;

        private xml() {
        }
    }

}
