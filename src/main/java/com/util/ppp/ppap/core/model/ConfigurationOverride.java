/*
 * Holds the override's only field, mode, and parcels it as one int. Writer and reader must
 * therefore share the same TunnelState.Mode order.
 */
package com.util.ppp.ppap.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings laid over the loaded configuration, one per override slot. A null mode keeps the
 * configuration's own.
 */
public final class ConfigurationOverride implements Parcelable {
    private TunnelState.Mode mode;

    /**
     * Starts with a null mode, meaning no override. Clash.queryOverride returns such an instance
     * for an empty slot.
     */
    public ConfigurationOverride() {
    }

    public TunnelState.Mode getMode() {
        return mode;
    }

    public void setMode(TunnelState.Mode mode) {
        this.mode = mode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // -1 stands for "not overridden".
        parcel.writeInt(mode == null ? -1 : mode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConfigurationOverride> CREATOR = new Creator<ConfigurationOverride>() {
        @Override
        public ConfigurationOverride createFromParcel(Parcel parcel) {
            ConfigurationOverride override = new ConfigurationOverride();
            int mode = parcel.readInt();
            // Any negative int reads back as null. With the order Direct, Global, Rule, the value
            // 2 reads as Rule.
            override.mode = mode < 0 ? null : TunnelState.Mode.values()[mode];
            return override;
        }

        @Override
        public ConfigurationOverride[] newArray(int size) {
            return new ConfigurationOverride[size];
        }
    };
}
