/*
 * Builds running transcript text from JSON results sent by a speech service, and tracks the begin
 * and end byte offsets of speech in the current sub-session. Each result's "ws" words are joined
 * into a Sentence tagged with its "sn" number. When "pgs" is "apd" or missing, that Sentence is
 * appended; when it is "rpl", the sentences whose numbers fall inside "rg" are overwritten.
 * joinResults then concatenates mLastText and every sentence text into mTotalText. On an error or
 * a last result, it carries the text forward or clears it. handleListenBegin resets this state
 * before a new session.
 */
package com.android.soundrecorder.speech;

import android.text.TextUtils;

import com.android.soundrecorder.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the json results sent by the speech service.
 */
public class SpeechResultParser {
    private static final String TAG = "ResultParser";

    // audio data offset value in the reference data samples
    private static final String KEY_AUDIO_OFFSET = "ofs";
    // start offset value of the detected audio data
    private static final String KEY_AUDIO_SPEECH_BEGIN_OFFSET = "speech_begin_ofs";
    // end offset value of the detected audio data
    private static final String KEY_AUDIO_SPEECH_END_OFFSET = "speech_end_ofs";
    // "apd": next result. "rpl": cover last.
    private static final String KEY_PGS_REP = "rpl";
    private static final String KEY_PGS_APPEND = "apd";
    private static final String KEY_ERR = "err";
    /**
     * Words and sentence texts of this length or longer are left out of the transcript.
     */
    private static final int MAX_VOICE_NO_RETRY = 1024;
    /**
     * 16 kHz times 2 bytes gives 32000 bytes per second of audio, which is used to convert offsets
     * to milliseconds.
     */
    private static final int VOICE_LEN_SIZE_PER_SECOND = 16000 * 2;
    // Temp voice content used to join, store speech result.
    private String mLastText = "";
    /**
     * The full transcript, rebuilt from mLastText and mSentences on every result.
     */
    private String mTotalText = "";
    private List<Sentence> mSentences;
    private HandleParserError mHandleParserErr;

    private int mError;

    private long mSubSessionStart;
    private long mSubSessionEnd;
    /**
     * -1 marks the offset as unset; handleListenBegin does not reset it.
     */
    private long mSessionOffset = -1;

    SpeechResultParser() {
        mSentences = new ArrayList<>(16);

        if (mHandleParserErr == null) {
            mHandleParserErr = new HandleParserError();
        }
    }

    /**
     * Init for begin listen. Clear last status.
     */
    void handleListenBegin() {
        mTotalText = "";
        mLastText = "";
        mError = 0;
        mSubSessionStart = 0;
        mSubSessionEnd = 0;
        mSentences.clear();
    }

    /**
     * Return the result speech text.
     */
    public String getResult() {
        return mTotalText;
    }

    public int getError() {
        return mError;
    }

    public long getSubSessionEnd() {
        return mSubSessionEnd;
    }

    private void setSubSessionEnd(long s) {
        mSubSessionEnd = s;
    }

    public long getSubSessionStart() {
        return mSubSessionStart;
    }

    public void setSubSessionStart(long s) {
        mSubSessionStart = s;
    }

    public void setSessionOffset(long s) {
        mSessionOffset = s;
    }

    public long getSessionOffset() {
        return mSessionOffset;
    }

    /**
     * Handle result in json format. It is consist of segment info and text.
     */
    void handleJsonResult(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // Error results skip sentence parsing. If "rty" is true, the collected sentences are
            // dropped. joinResults still runs so the text and error code are updated, unless a
            // missing "rty" throws first.
            boolean hasError = json.has("err");
            if (!hasError) {
                mError = 0;
                handleSentences(json);
            } else {
                // Process err information
                boolean isRetry = json.getBoolean("rty");
                if (isRetry) {
                    mSentences.clear();
                }
            }
            joinResults(json);
        } catch (JSONException e) {
            Log.e(TAG, "handleJsonResult error. " + e.getMessage());
        }
    }

    private void handleSentences(JSONObject json) throws JSONException {
        //Process content info
        StringBuilder sb = new StringBuilder(100);

        JSONArray wsArray = json.getJSONArray("ws");
        int wsSize = wsArray.length();
        for (int i = 0; i < wsSize; i++) {
            JSONObject ws = wsArray.getJSONObject(i);
            JSONArray cwArray = ws.getJSONArray("cw");
            // Only the first candidate word of each "cw" array is used.
            String w = cwArray.getJSONObject(0).getString("w");
            if (!TextUtils.isEmpty(w) && w.length() < MAX_VOICE_NO_RETRY) {
                sb.append(w);
            }
        }

        //Process different segment pgs info.
        int sn = json.getInt("sn");
        String pgs = json.optString("pgs");

        // For example, a result with sn 3 and pgs "apd" becomes a new sentence holding sn 3.
        if (KEY_PGS_APPEND.equals(pgs) || TextUtils.isEmpty(pgs)) {
            Sentence st = new Sentence();
            st.mText = sb.toString();
            st.mSns.add(sn);
            mSentences.add(st);
        } else if (KEY_PGS_REP.equals(pgs)) {
            // Example: sentences sn 2 "a" and sn 3 "b", then result sn 5 "abc" with rg [2,3]. The
            // first sentence becomes "abc" with sns [2,5] and the second becomes "", so the joined
            // text shows "abc" once.
            JSONArray rgArray = json.getJSONArray("rg");
            int rg0 = rgArray.getInt(0);
            int rg1 = rgArray.getInt(1);
            boolean isFist = false;
            for (Sentence s : mSentences) {
                for (int j : s.mSns) {
                    if (rg0 <= j && rg1 >= j) {
                        if (!isFist) {
                            isFist = true;
                            s.mText = sb.toString();
                            s.mSns.add(sn);
                        } else {
                            s.mText = "";
                        }
                        // Each sentence is matched at most once, however many of its numbers fall
                        // in the range.
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "Do nothing.");
        }
    }

    private void joinResults(JSONObject json) throws JSONException {
        // Starts from any text carried over from before an earlier error.
        StringBuilder sb = new StringBuilder(mLastText);
        for (Sentence st : mSentences) {
            String w = st.mText;
            if (!TextUtils.isEmpty(w) && w.length() < MAX_VOICE_NO_RETRY) {
                sb.append(w);
            }
        }

        mTotalText = sb.toString();

        boolean hasError = json.has(KEY_ERR);
        if (!hasError) {
            handleResultsAtLast(json);
        } else {
            // Process err information
            mError = json.getInt(KEY_ERR);
            // On an error, the text so far is carried into mLastText and the sentences are
            // cleared, so later results append after it.
            mLastText = mTotalText;
            mSentences.clear();
        }

        boolean hasBegin = json.has("speech_begin_ofs");
        if (hasBegin) {
            // The offset is read as an int and widened to long.
            long beginTime = json.getInt("speech_begin_ofs");
            Log.i(TAG, "speechBeginOfs = " + beginTime + ", time = " + getMillSeconds(beginTime));
            // A begin offset of -1 falls back to the offset stored by the last final result
            // through handleNoise.
            if (beginTime != -1) {
                setSubSessionStart(beginTime);
            } else if (mHandleParserErr != null) {
                mHandleParserErr.handleNoise();
            }
        }

        boolean hasEnd = json.has("speech_end_ofs");
        if (hasEnd) {
            long endTime = json.getInt("speech_end_ofs");
            Log.i(TAG, "speechEndOfs = " + endTime + ", time = " + getMillSeconds(endTime));
            if (endTime != -1) {
                setSubSessionEnd(endTime);
            } else {
                // With no detected end, the current "ofs" becomes the sub-session end, if present.
                boolean hasOfs = json.has("ofs");
                if (hasOfs) {
                    long ofs = json.getInt("ofs");
                    setSubSessionEnd(ofs);
                    Log.i(TAG, "Ofs = " + ofs + ", timeMs = " + getMillSeconds(ofs));
                }
            }
        }
    }

    private void handleResultsAtLast(JSONObject json) throws JSONException {
        // A missing "ls" throws, which also skips the offset handling in joinResults.
        boolean isLast = json.getBoolean("ls");
        if (isLast) {
            if (mHandleParserErr != null) {
                long ofs = json.getInt(KEY_AUDIO_OFFSET);
                int beginTime = json.getInt(KEY_AUDIO_SPEECH_BEGIN_OFFSET);
                int endTime = json.getInt(KEY_AUDIO_SPEECH_END_OFFSET);
                // When neither begin nor end speech was detected, the start falls back to the
                // stored offset; otherwise this "ofs" is stored for later fallbacks.
                if (beginTime == -1 && endTime == -1) {
                    mHandleParserErr.handleNoise();
                } else {
                    mHandleParserErr.setSubSessionStartTime(ofs);
                }
            }

            // A final result clears the sentences and carried text so the next utterance starts
            // empty, while mTotalText keeps the text just joined.
            mSentences.clear();
            mLastText = "";
        }
    }

    static long getMillSeconds(long offset) {
        // Integer division: 32000 / 1000 gives 32 bytes per ms, so an offset of 64000 gives 2000
        // ms.
        return offset / bytesPerMillSeconds();
    }

    private static long bytesPerMillSeconds() {
        return VOICE_LEN_SIZE_PER_SECOND / TimeUnit.MILLISECONDS.toMicros(1);
    }

    private static class Sentence {

        String mText = "";

        List<Integer> mSns = new ArrayList<>(16);
    }

    /**
     * This is an inner class so that handleNoise can set the outer parser's sub-session start.
     */
    private class HandleParserError {

        /**
         * Stays 0 until a final result with detected speech stores an offset.
         */
        private long mOfs;

        private void setSubSessionStartTime(long ofs) {
            mOfs = ofs;
        }

        private void handleNoise() {
            Log.i(TAG, "handleNoise. ofs = " + mOfs + ", timeMs = " + getMillSeconds(mOfs));
            setSubSessionStart(mOfs);
        }
    }
}
