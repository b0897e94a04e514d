package com.zennetra.picamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time zone as the region list and the camera's NewTimeZone setting give it: its index, name,
 * offset and region.
 */
public class LocalTimeZone implements Parcelable {
    private int id;
    private String name;
    private int offset;
    private int rawOffset;
    private String region;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getRawOffset() { return rawOffset; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }

    // Parcelable: the time zone screen hands the list to the picker in an Intent.

    public LocalTimeZone() {
    }

    protected LocalTimeZone(Parcel in) {
        id = in.readInt();
        name = in.readString();
        offset = in.readInt();
        rawOffset = in.readInt();
        region = in.readString();
    }

    public static final Creator<LocalTimeZone> CREATOR = new Creator<LocalTimeZone>() {
        @Override
        public LocalTimeZone createFromParcel(Parcel in) {
            return new LocalTimeZone(in);
        }

        @Override
        public LocalTimeZone[] newArray(int size) {
            return new LocalTimeZone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(offset);
        dest.writeInt(rawOffset);
        dest.writeString(region);
    }
}
