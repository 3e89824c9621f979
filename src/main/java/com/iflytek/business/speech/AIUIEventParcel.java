/*
 * Makes AIUIEvent sendable over binder by writing eventType, arg1, arg2 and bundle and reading
 * them back in the same order in CREATOR. AIUIAgent's listener stub receives events in this form.
 */
package com.iflytek.business.speech;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AIUIEventParcel extends AIUIEvent implements Parcelable {
    public AIUIEventParcel(int eventType, int arg1, int arg2, Bundle bundle) {
        super(eventType, arg1, arg2, bundle);
    }

    /**
     * Copies the four fields. The bundle reference is shared with the source event, not copied.
     */
    public AIUIEventParcel(AIUIEvent aiuiEvent) {
        super();
        this.eventType = aiuiEvent.eventType;
        this.arg1 = aiuiEvent.arg1;
        this.arg2 = aiuiEvent.arg2;
        this.bundle = aiuiEvent.bundle;
    }

    public AIUIEventParcel() {
        super();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match createFromParcel, three ints and then the bundle; reordering either
     * side would misread every field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventType);
        dest.writeInt(this.arg1);
        dest.writeInt(this.arg2);
        dest.writeBundle(this.bundle);
    }

    public static Creator<AIUIEventParcel> CREATOR = new Creator<AIUIEventParcel>() {
        public AIUIEventParcel createFromParcel(Parcel source) {
            int eventType = source.readInt();
            int arg1 = source.readInt();
            int arg2 = source.readInt();
            Bundle bundle = source.readBundle();

            return new AIUIEventParcel(eventType, arg1, arg2, bundle);
        }

        public AIUIEventParcel[] newArray(int size) {
            return new AIUIEventParcel[size];
        }
    };
}
