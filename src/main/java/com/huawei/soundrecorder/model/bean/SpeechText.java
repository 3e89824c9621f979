/*
 * One transcribed text segment: Gson reads time and text from either the long keys or the short
 * keys bg, ed and txt through alternate names. id, startIndex and endIndex have no alternate names
 * and are usually set through their setters.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 一段转写文本：起止时间（毫秒），以及在整篇文本中的起止下标。The batch engine's result entries {bg, ed, txt} fill it.
 */
public class SpeechText {
    private int id;
    /**
     * value is the key Gson writes; alternate also lets it read bg, so both JSON forms fill this
     * field.
     */
    @SerializedName(value = "beginTime", alternate = "bg")
    private long beginTime;
    @SerializedName(value = "endTime", alternate = "ed")
    private long endTime;
    private int startIndex;
    private int endIndex;
    @SerializedName(value = "text", alternate = "txt")
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
