/*
 * Refreshes the playback notification when a foldable screen changes display mode. init keeps the
 * service weakly, caches the current mode and registers the listener with HwFoldScreenManagerEx.
 * On each mode change the listener updates the cache, and if the service is a PlaybackService and
 * the mode is 3 it calls updateNotification. destroy unregisters the listener.
 */
package com.huawei.soundrecorder.util;

import android.app.Service;

import com.android.soundrecorder.PlaybackService;
import com.android.soundrecorder.util.HwLog;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

import java.lang.ref.WeakReference;

public final class FoldScreenManager {
  /**
   * Created when the class loads, so all callers share one listener and one cached mode.
   */
  private static final FoldScreenManager MANAGER = new FoldScreenManager();
  /**
   * Held weakly so this long-lived singleton does not keep a stopped service alive. If the service
   * has been collected, the listener only logs.
   */
  private WeakReference<Service> mService;
  private int mDisplayMode;

  private static final int DISPLAY_MODE_MIDE = 3;

  private FoldScreenManager() {}

  /**
   * get instance
   *
   * @return FoldScreenManager
   */
  public static FoldScreenManager getInstance() {
    return MANAGER;
  }

  /**
   * 监听屏幕变换
   *
   * @param service service
   */
  public void init(Service service) {
    mService = new WeakReference<Service>(service);
    // The current mode is read before registering, so mDisplayMode is set even if no change event
    // ever arrives.
    mDisplayMode = HwFoldScreenManagerEx.getDisplayMode();
    HwFoldScreenManagerEx.registerFoldDisplayMode(mFoldDisplayModeListener);
  }

  private final HwFoldScreenManagerEx.FoldDisplayModeListener mFoldDisplayModeListener =
      new HwFoldScreenManagerEx.FoldDisplayModeListener() {
        @Override
        public void onScreenDisplayModeChange(int displayMode) {
          HwLog.info("FoldScreenManager", "onScreenDisplayModeChange displayMode: " + displayMode);
          // Cached before the service checks, so the mode stays current even when no notification
          // is sent.
          mDisplayMode = displayMode;
          if (mService == null) {
            HwLog.error("FoldScreenManager", "Service is null");
            return;
          }
          Service service = mService.get();
          if (service == null) {
            HwLog.error("FoldScreenManager", "Service is empty");
          } else if (service instanceof PlaybackService && mDisplayMode == DISPLAY_MODE_MIDE) {
            HwLog.info("FoldScreenManager", "Display Mode change, send playing notification.");
            PlaybackService playbackService = (PlaybackService) service;
            playbackService.updateNotification();
          }
        }
      };

  public void destroy() {
    HwFoldScreenManagerEx.unregisterFoldDisplayMode(mFoldDisplayModeListener);
  }
}
