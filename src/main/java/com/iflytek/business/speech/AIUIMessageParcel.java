/*
 * Wraps AIUIMessage for binder transport: AIUIAgent.sendMessage builds one from the caller's
 * message and passes it to the remote agent, and CREATOR rebuilds it from three ints and a bundle.
 */
package com.iflytek.business.speech;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AIUIMessageParcel extends AIUIMessage implements Parcelable {
    public AIUIMessageParcel(int msgType, int arg1, int arg2, Bundle bundle) {
        super(msgType, arg1, arg2, bundle);
    }

    /**
     * The bundle reference is shared with the source message, so caller info that sendMessage
     * already put into msg.bundle is carried along.
     */
    public AIUIMessageParcel(AIUIMessage aiuiMessage) {
        super();
        this.msgType = aiuiMessage.msgType;
        this.arg1 = aiuiMessage.arg1;
        this.arg2 = aiuiMessage.arg2;
        this.bundle = aiuiMessage.bundle;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order has to match createFromParcel, which reads three ints and then the bundle.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.msgType);
        dest.writeInt(this.arg1);
        dest.writeInt(this.arg2);
        dest.writeBundle(this.bundle);
    }

    public static Parcelable.Creator<AIUIMessageParcel> CREATOR = new Parcelable.Creator<AIUIMessageParcel>() {
        public AIUIMessageParcel createFromParcel(Parcel source) {
            // The first int is the message type, despite the local name eventType.
            int eventType = source.readInt();
            int arg1 = source.readInt();
            int arg2 = source.readInt();
            Bundle bundle = source.readBundle();

            return new AIUIMessageParcel(eventType, arg1, arg2, bundle);
        }

        public AIUIMessageParcel[] newArray(int size) {
            return new AIUIMessageParcel[size];
        }
    };
}
