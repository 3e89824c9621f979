/*
 * Holds the display fields of an ongoing notification template and moves them between processes
 * through Android's Parcel mechanism. The fields are an icon, a title, middle and bottom text with
 * their colors, and a progress value with its colors. Callers fill the fields through the setters.
 * writeToParcel flattens them in a fixed order, and CREATOR rebuilds an instance by reading them
 * back in that same order through the Parcel constructor.
 */
package com.huawei.soundrecorder.util;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class OngoingTemplate implements Parcelable {
    private Icon templateIcon;
    private String templateTitle;
    private int titleColor;
    private String midContent;
    private int midContentColor;
    /**
     * Travels through the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean midContentBigSize;
    private String bottomContent;
    private int bottomContentColor;
    private int progress;
    private int progressColor;
    private int progressBgColor;

    public OngoingTemplate() {
    }

    /**
     * setTemplateIcon, set app's icon site
     * @param templateIcon
     */
    public void setTemplateIcon(Icon templateIcon) {
        this.templateIcon = templateIcon;
    }

    /**
     * setMidContent, set description site
     * @param midContent
     */
    public void setMidContent(String midContent) {
        this.midContent = midContent;
    }

    /**
     * setMidContentBigSize, set mid content size
     * @param midContentBigSize
     */
    public void setMidContentBigSize(boolean midContentBigSize) {
        this.midContentBigSize = midContentBigSize;
    }

    /**
     * setBottomContent, set notification bottom content
     * @param bottomContent
     */
    public void setBottomContent(String bottomContent) {
        this.bottomContent = bottomContent;
    }

    /**
     * OngoingTemplate, define parcel
     * @param in
     */
    protected OngoingTemplate(Parcel in) {
        // A null parcel yields an instance with every field at its Java default: null strings and
        // icon, zero ints and false.
        if (in == null) {
            return;
        }
        // Reads must follow exactly the order and types used in writeToParcel; moving one line on
        // either side would shift every later field, so that, for example, titleColor's int would
        // be read as a string.
        templateIcon = in.readParcelable(Icon.class.getClassLoader());
        templateTitle = in.readString();
        titleColor = in.readInt();
        midContent = in.readString();
        midContentColor = in.readInt();
        // Any nonzero byte decodes as true, which matches the 0x01/0x00 encoding written in
        // writeToParcel.
        midContentBigSize = in.readByte() != 0x00;
        bottomContent = in.readString();
        bottomContentColor = in.readInt();
        progress = in.readInt();
        progressColor = in.readInt();
        progressBgColor = in.readInt();
    }

    public static final Creator<OngoingTemplate> CREATOR = new Creator<OngoingTemplate>() {
        @Override
        public OngoingTemplate createFromParcel(Parcel in) {
            return new OngoingTemplate(in);
        }

        @Override
        public OngoingTemplate[] newArray(int size) {
            return new OngoingTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares no special object kinds, such as file descriptors, in the flattened
        // form.
        return 0;
    }

    /**
     * writeToParcel, object transaction to parcel
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination nothing is written at all.
        if (dest == null) {
            return;
        }
        dest.writeParcelable(templateIcon, flags);
        dest.writeString(templateTitle);
        dest.writeInt(titleColor);
        dest.writeString(midContent);
        dest.writeInt(midContentColor);
        dest.writeByte((byte) (midContentBigSize ? 0x01 : 0x00));
        dest.writeString(bottomContent);
        dest.writeInt(bottomContentColor);
        dest.writeInt(progress);
        dest.writeInt(progressColor);
        dest.writeInt(progressBgColor);
    }
}
