/*
 * Builds per-recording file paths inside a hidden ".vtdata" folder under the recordings directory
 * on shared storage, and closes streams quietly. The folder path is static state derived from a
 * storage root that setSdcardRoot can replace. Each path getter appends a suffix to the recording
 * name, and the text and angle getters also remember their result for the getNow methods.
 */
package com.android.soundrecorder.voicetext.util;

import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class VtUtil {
    private static final String SD_ROOT_PATH = "/storage/emulated/0";

    private static final String TAG = "VTUtil";

    private static final String VOICETEXT_RECATCH_PATH = ".vtdata";

    /**
     * Built from the default root when the class loads; setSdcardRoot rebuilds it, so paths
     * computed earlier keep the old root.
     */
    private static String sDataFilePath = SD_ROOT_PATH + Config.RECORD_DIR_PATH
            + VOICETEXT_RECATCH_PATH + File.separator;

    private static String sTextFilePath;

    private static String sAngleFilePath;

    private static String sAngleRTFilePath;

    private static String sSdcardRoot = SD_ROOT_PATH;

    public static void setSdcardRoot(String sdcardRoot){
        HwLog.info(TAG,"setSdcardRoot : "+sdcardRoot);
        if(sdcardRoot == null){
            sSdcardRoot = SD_ROOT_PATH;
        }else {
            sSdcardRoot = sdcardRoot;
        }
        // A null root falls back to the default; for root "/x" the folder becomes "/x" +
        // RECORD_DIR_PATH + ".vtdata/".
        sDataFilePath = sSdcardRoot + Config.RECORD_DIR_PATH
                + VOICETEXT_RECATCH_PATH + File.separator;
    }

    public static String getSdcardRoot(){
        return sSdcardRoot;
    }


    public static String getTextRecorderFilePath( String recorderWavFile) {
        File dataFile = new File(sDataFilePath);
        // mkdir creates only the last level, so a missing parent leaves the folder absent; the
        // failure is logged and the path is still returned.
        if (!dataFile.exists() && !dataFile.mkdir()) {
            HwLog.error(TAG, dataFile + " make failed!");
        }
        sTextFilePath = sDataFilePath + recorderWavFile + "_text";
        return sDataFilePath + recorderWavFile + "_text";
    }

    /**
     * Null until getTextRecorderFilePath has been called; afterwards, the path for the most recent
     * recording name.
     */
    public static String getNowTextRecorderFilePath() {
        return sTextFilePath;
    }

    public static String getNowAngleRecorderFilePath() {
        return sAngleFilePath;
    }

    public static String getNowAngleRtRecorderFilePath() {
        return sAngleRTFilePath;
    }

    /**
     * Unlike the text and role getters, the two angle getters do not create the folder.
     */
    public static String getAngleRtFilepath(String recorderWavFile) {
        sAngleRTFilePath = sDataFilePath + recorderWavFile + "_rt_angle";
        return sDataFilePath + recorderWavFile + "_rt_angle";
    }

    public static String getAngleFilePath(String recorderWavFile) {
        sAngleFilePath = sDataFilePath + recorderWavFile + "_angle";
        return sDataFilePath + recorderWavFile + "_angle";
    }

    public static String getRoleCalOutFilePath(String recorderWavFile) {
        File dataFile = new File(sDataFilePath);
        if (!dataFile.exists() && !dataFile.mkdir()) {
            HwLog.error(TAG, "make failed!");
        }
        return sDataFilePath + recorderWavFile + "_rolecalout";
    }

    /**
     * Null is ignored, and an IOException on close is logged, not thrown.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                HwLog.error(TAG, "closeStream exception");
            }
        }
    }
}
