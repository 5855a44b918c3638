/*
 * Acts as a one-shot phone-state listener for CellInfoCollector. On the first signal-strength
 * change, it writes the GSM signal value into the owner's signalStrength field. It then runs the
 * owner's cell-location collection, which stores the cells and fires the callback, and unregisters
 * itself so later changes are ignored.
 */
package cn.jiguang.cellinfo;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import cn.jiguang.log.Logger;

import org.json.JSONArray;

final class SignalStrengthListener extends PhoneStateListener {
    private static final String[] STRINGS = {
            decode(""), decode("")
    };
    /**
     * The collector whose signalStrength is written and whose cells are collected; it is set once
     * in the constructor.
     */
    final CellInfoCollector owner;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public SignalStrengthListener(CellInfoCollector cellInfoCollector) {
        this.owner = cellInfoCollector;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // This must be set before collectFromCellLocation, which reads it for the serving cell's
        // entry.
        this.owner.signalStrength = signalStrength.getGsmSignalStrength();
        JSONArray cellInfoArray = new JSONArray();
        CellInfoCollector.collectFromCellLocation(this.owner, cellInfoArray);
        Logger.warn(STRINGS[1], STRINGS[0] + this.owner.signalStrength);
        // Unregisters after the first event, so only one collection follows each registration.
        owner.unregisterListener();
    }
}
