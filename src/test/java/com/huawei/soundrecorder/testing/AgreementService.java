package com.huawei.soundrecorder.testing;

import com.google.gson.JsonObject;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.soundrecorder.server.OrderServer;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The agreement service of the order server stand-in, types 311 (user agreement) and 10134 (privacy statement): what
 * the signed-in account last signed there, and the latest versions the service publishes.
 */
public final class AgreementService {
    private AgreementService() {
    }

    /** The signed-in account's last signature of type (agrType, isAgree, version...), or null. */
    @SuppressWarnings("unchecked")
    public static JsonObject signed(int type) {
        synchronized (OrderServer.class) {
            Map<Integer, JsonObject> signs = ((Map<String, Map<Integer, JsonObject>>) field("SIGNS"))
                    .get(AccountAuthManager.getSignedInAccount().getUid());
            return signs == null ? null : signs.get(type);
        }
    }

    /** The service publishes these latest versions, as when the documents change. */
    public static void publish(int agreementVersion, int statementVersion) {
        synchronized (OrderServer.class) {
            JsonObject versions = ((JsonObject) field("CATALOG")).getAsJsonObject("agreementVersions");
            versions.addProperty("311", agreementVersion);
            versions.addProperty("10134", statementVersion);
        }
    }

    private static Object field(String name) {
        try {
            Field field = OrderServer.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
