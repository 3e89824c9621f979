/*
 * Stand-in for com.iflytek.business.speech.RecognizerResult of the iFlytek speech client SDK (not
 * in the tree): one recognition result as the speech service sends it; mXmlDoc holds the result
 * text (JSON).
 */
package com.iflytek.business.speech;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizerResult implements Parcelable {
    public String mXmlDoc;

    public RecognizerResult(String xmlDoc) {
        mXmlDoc = xmlDoc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mXmlDoc);
    }

    public static final Creator<RecognizerResult> CREATOR = new Creator<RecognizerResult>() {
        @Override
        public RecognizerResult createFromParcel(Parcel source) {
            return new RecognizerResult(source.readString());
        }

        @Override
        public RecognizerResult[] newArray(int size) {
            return new RecognizerResult[size];
        }
    };
}
