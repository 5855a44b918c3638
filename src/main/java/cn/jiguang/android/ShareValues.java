/*
 * Turns a string-keyed map of Serializable values into a Parcel and back. writeToParcel emits the
 * entry count, then for each entry the key, a ValueType code and the serialized value. CREATOR
 * reads the same sequence in the same order into a fresh instance. Parcel fields carry no names,
 * so the read order must mirror the write order exactly.
 */
package cn.jiguang.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// A named set of values that ShareService carries across processes; each value travels with its ValueType code
public class ShareValues implements Parcelable {
    final HashMap<String, Serializable> values = new HashMap<String, Serializable>();

    public static final Parcelable.Creator<ShareValues> CREATOR = new Parcelable.Creator<ShareValues>() {
        @Override
        public ShareValues createFromParcel(Parcel in) {
            ShareValues shareValues = new ShareValues();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readString();
                // The type code is read only to step past it; the value itself comes back from
                // readSerializable.
                ValueType.fromCode(in.readInt());
                shareValues.values.put(key, in.readSerializable());
            }
            return shareValues;
        }

        @Override
        public ShareValues[] newArray(int size) {
            return new ShareValues[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(values.size());
        for (Map.Entry<String, Serializable> entry : values.entrySet()) {
            out.writeString(entry.getKey());
            out.writeInt(ValueType.typeOf(entry.getValue()).code);
            out.writeSerializable(entry.getValue());
        }
    }
}
