package com.calrovik.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One statistic series of a function, read from a Content element of the structure file. It is
 * archived with the structure, so it is Serializable as well.
 */
public class StatisticContent implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String uuid;
    private boolean accumulated;
    private int statValue;
    private int index;
    private String format;
    private boolean digital;

    public StatisticContent(String name, String uuid, String accumulated, int statValue, int index,
            String format, String digital) {
        this.name = name;
        this.uuid = uuid;
        // A missing attribute gives false.
        this.accumulated = Boolean.parseBoolean(accumulated);
        this.statValue = statValue;
        this.index = index;
        this.format = format;
        this.digital = Boolean.parseBoolean(digital);
    }

    private StatisticContent(Parcel in) {
        name = in.readString();
        uuid = in.readString();
        accumulated = in.readInt() != 0;
        statValue = in.readInt();
        index = in.readInt();
        format = in.readString();
        digital = in.readInt() != 0;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAccumulated() {
        return accumulated;
    }

    public int getStatValue() {
        return statValue;
    }

    public int getIndex() {
        return index;
    }

    public String getFormat() {
        return format;
    }

    public boolean isDigital() {
        return digital;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeInt(accumulated ? 1 : 0);
        dest.writeInt(statValue);
        dest.writeInt(index);
        dest.writeString(format);
        dest.writeInt(digital ? 1 : 0);
    }

    public static final Parcelable.Creator<StatisticContent> CREATOR = new Parcelable.Creator<StatisticContent>() {
        @Override
        public StatisticContent createFromParcel(Parcel in) {
            return new StatisticContent(in);
        }

        @Override
        public StatisticContent[] newArray(int size) {
            return new StatisticContent[size];
        }
    };
}
