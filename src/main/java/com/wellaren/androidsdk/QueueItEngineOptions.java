package com.wellaren.androidsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so the enabled flag can travel inside Intents and Bundles. The parcel holds exactly
 * one int.
 */
public class QueueItEngineOptions implements Parcelable {

    private boolean enabled = false;

    // Constructor to create object from parcel
    protected QueueItEngineOptions(Parcel in) {
        // Must read the same single int that writeToParcel writes. Any nonzero value means
        // enabled.
        this.enabled = in.readInt() != 0; // Convert int to boolean
    }

    // Standard Parcelable.Creator implementation
    public static final Parcelable.Creator<QueueItEngineOptions> CREATOR = new Parcelable.Creator<QueueItEngineOptions>() {
        @Override
        public QueueItEngineOptions createFromParcel(Parcel in) {
            return new QueueItEngineOptions(in);
        }

        @Override
        public QueueItEngineOptions[] newArray(int size) {
            return new QueueItEngineOptions[size];
        }
    };

    // Factory method for creating an enabled option
    public static QueueItEngineOptions createEnabled() {
        return new QueueItEngineOptions(true);
    }

    public boolean getEnabled() {
        return enabled;
    }

    // Constructor for creating enabled/disabled option with specified value
    public QueueItEngineOptions(boolean enabled) {
        this.enabled = enabled;
    }

    // Parcelable interface method - Describe the kinds of special objects contained in this Parcelable's marshaled representation
    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable interface method - Flatten this object in to a Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this in step with the Parcel constructor. The field count and order must match.
        dest.writeInt(this.enabled ? 1 : 0); // Convert boolean to int
    }
}
