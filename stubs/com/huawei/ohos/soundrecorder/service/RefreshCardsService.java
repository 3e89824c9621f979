/*
 * Stand-in for the card host's RefreshCardsService, the HarmonyOS service ability of the recorder's
 * service card (another app). It keeps what is pushed to it, in order, as "method json" lines.
 */
package com.huawei.ohos.soundrecorder.service;

import com.huawei.ohos.soundrecorder.IRefreshCardService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RefreshCardsService extends IRefreshCardService.Stub {
    /** The one card host of this process. */
    public static final RefreshCardsService HOST = new RefreshCardsService();

    /** What was pushed, oldest first. */
    public final List<String> pushed = new CopyOnWriteArrayList<>();

    @Override
    public void refreshCards(String cardsJson) {
        pushed.add("refreshCards " + cardsJson);
    }

    @Override
    public void postbackTagInfo(String tagInfoJson) {
        pushed.add("postbackTagInfo " + tagInfoJson);
    }

    @Override
    public void deleteTagInfo(String tagInfoJson) {
        pushed.add("deleteTagInfo " + tagInfoJson);
    }
}
