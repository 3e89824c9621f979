/*
 * Keeps Privacy records in a concurrent map keyed by uid, in front of PrivacyDao. Reads check the
 * map first and fall back to the database; writes update both.
 */
package com.huawei.soundrecorder.privacy;

import android.text.TextUtils;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.model.local.PrivacyDao;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class PrivacyRepo {
    private static final String TAG = "PrivacyRepo";

    private static Map<String, Privacy> sPrivacyList = new ConcurrentHashMap<>();

    public static Optional<Privacy> getPrivacy(String uid) {
        // A null or empty uid returns empty without touching the map or the DAO.
        if (TextUtils.isEmpty(uid)) {
            return Optional.empty();
        }

        Privacy existed = sPrivacyList.get(uid);
        if (existed != null) {
            return Optional.of(existed);
        }

        Optional<Privacy> stored = PrivacyDao.getInstance().findByUserId(uid);
        return stored.map(privacy -> {
            // Because of putIfAbsent, when two threads load the same record they both return
            // whichever instance reached the map first. The key is the loaded record's own uid,
            // the same key savePrivacy uses.
            Privacy cached = sPrivacyList.putIfAbsent(privacy.getUid(), privacy);
            return cached != null ? cached : privacy;
        });
    }

    public static void savePrivacy(Privacy privacy) {
        if (privacy == null) {
            HwLog.warn(TAG, "savePrivacy: privacy is null");
            return;
        }
        // The map is updated before the database write, so a later getPrivacy returns this object
        // even if the DAO write then fails.
        sPrivacyList.put(privacy.getUid(), privacy);
        PrivacyDao.getInstance().updateOrInsert(privacy);
    }
}
