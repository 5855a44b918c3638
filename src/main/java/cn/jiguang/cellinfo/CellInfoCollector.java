/*
 * Collects the device's current serving cell and nearby cells as JSON objects and reports
 * completion through a callback. updateCellInfo first refreshes the shared operator fields (mcc,
 * mnc, network type, generation and operator name), which toCellJson then copies into every cell
 * object. When getAllCellInfo yields cells, they are checked, de-duplicated into the cells field
 * and the callback fires at once. Otherwise a one-shot SignalStrengthListener is registered, and
 * the cells are gathered later from the cell location and neighbour list. getCells returns null
 * until a collection has been stored.
 */
package cn.jiguang.cellinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jiguang.base.utils.SignatureUtils;
import cn.jiguang.device.NetworkTypeUtils;
import cn.jiguang.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoCollector {
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };
    /**
     * Stays null when the constructor cannot obtain the telephony service, so updateCellInfo then
     * only notifies and returns.
     */
    private CellInfoCallback callback;
    private int mcc = -1;
    private int mnc = -1;
    private String networkType = "";
    private String networkGeneration = "";
    private String operatorName = "";
    TelephonyManager telephonyManager = null;
    private Context context = null;
    private SignalStrengthListener listener;
    /**
     * Written by SignalStrengthListener before collectFromCellLocation runs, and used as the
     * serving cell's signal value there.
     */
    int signalStrength = 0;
    /**
     * Replaced as a whole by storeUniqueCells; read through getCells.
     */
    private JSONArray cells = null;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public CellInfoCollector(Context context, CellInfoCallback callback) {
        this.context = context;
        try {
            // On failure the constructor returns before the callback is assigned.
            this.telephonyManager = (TelephonyManager) context.
                    getSystemService(STRINGS[1]);
        } catch (Exception e) {
            Logger.debug(STRINGS[2], STRINGS[0], e);
            return;
        }
        this.callback = callback;
    }

    /**
     * Takes every character after the three-digit MCC, so "46011" gives 11 and "310260" gives 260.
     * Strings longer than six characters, or a non-numeric tail, leave the result at -1.
     */
    private static int parseMnc(String networkOperator) {
        int mnc = -1;
        try {
            if (networkOperator.length() <= 6) {
                mnc = Integer.parseInt(networkOperator
                        .substring(3, networkOperator.length()));
            }
        } catch (Exception ex) {
            Logger.info(STRINGS[2], STRINGS[3], ex);
        }
        return mnc;
    }

    /**
     * Mixes the per-cell values passed in with the operator fields set by updateCellInfo, so it
     * must run after them to carry the current operator. A failing put is caught, and the partly
     * filled object is still returned.
     */
    final JSONObject toCellJson(int signalStrength, int cid, int lac) {
        JSONObject cell = new JSONObject();
        try {
            cell.put(STRINGS[9], mnc);
            cell.put(STRINGS[10], cid);
            cell.put(STRINGS[8], networkType);
            cell.put(STRINGS[11], signalStrength);
            cell.put(STRINGS[13], mcc);
            cell.put(STRINGS[7], operatorName);
            cell.put(STRINGS[6], lac);
            cell.put(STRINGS[4], networkGeneration);
            long systemBootupTime = SignatureUtils.getSystemBootupTime();
            Logger.debug(STRINGS[2], STRINGS[12] + systemBootupTime);
            cell.put(STRINGS[5], systemBootupTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cell;
    }

    /**
     * Returns the cell JSON if the cell id is valid for the radio type, otherwise null.
     */
    private JSONObject cellJsonIfValid(int signalStrength, int cid, int lac,
            int radioType) {
        // The radioType codes are the ones updateCellInfo passes: 0 LTE, 1 GSM, 2 CDMA, 3 WCDMA;
        // any other code returns null. For example, GSM cid 65535 is rejected while LTE ci 65535
        // is accepted, and Integer.MAX_VALUE fails both checks.
        JSONObject cellJson;
        // 28 bit ids for LTE and WCDMA, 16 bit ids for GSM and CDMA.
        if (cid < 268435455 && (radioType == 0 || radioType == 3)) {
            cellJson = toCellJson(signalStrength, cid, lac);
        } else if (cid < 65535 && (radioType == 1 || radioType == 2)) {
            cellJson = toCellJson(signalStrength, cid, lac);
        } else {
            cellJson = null;
        }
        return cellJson;
    }

    /**
     * Fallback path run from the listener callback: it reads the single cell location, adds the
     * neighbouring cells, then stores and notifies. If no cell location is available, nothing is
     * stored and the callback is never notified on this path.
     */
    static void collectFromCellLocation(CellInfoCollector cellInfoCollector, JSONArray cellInfoArray) {
        CellLocation cl = null;
        try {
            cl = cellInfoCollector.telephonyManager.getCellLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cl != null) {
            try {
                if (cl instanceof GsmCellLocation) {
                    GsmCellLocation gl = (GsmCellLocation) cl;
                    final int gsmCid = gl.getCid();
                    final int gsmLac = gl.getLac();
                    // The serving cell uses the collector's signalStrength field, which the
                    // listener has just set.
                    cellInfoArray.put(cellInfoCollector.toCellJson(cellInfoCollector.signalStrength, gsmCid, gsmLac));
                } else if (cl instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) cl;
                    final int baseStationId = cdmaLocation.getBaseStationId();
                    final int networkId = cdmaLocation.getNetworkId();
                    // For CDMA, the base station id takes the cid slot and the network id takes
                    // the lac slot.
                    cellInfoArray.put(cellInfoCollector.toCellJson(cellInfoCollector.signalStrength, baseStationId, networkId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<NeighboringCellInfo> neighbors = cellInfoCollector.telephonyManager.getNeighboringCellInfo();
            if (neighbors != null) {
                for (NeighboringCellInfo neighbor : neighbors) {
                    final int rssi = neighbor.getRssi();
                    // dBm = -113 + 2 * asu
                    final int neighborSignalStrength = -113 + 2 * rssi;
                    final int neighborCid = neighbor.getCid();
                    final int neighborLac = neighbor.getLac();
                    // Neighbours with an unknown cid or a cid of 65535 or more are dropped.
                    if (neighborCid != NeighboringCellInfo.UNKNOWN_CID && neighborCid < 65535) {
                        JSONObject neighborJson = cellInfoCollector.toCellJson(neighborSignalStrength, neighborCid, neighborLac);
                        cellInfoArray.put(neighborJson);
                    }
                }
            }
            cellInfoCollector.storeUniqueCells(cellInfoArray);
            cellInfoCollector.notifyCallback();
        }
    }

    /**
     * Keeps the first occurrence of each cell by checking whether its JSON text already appears in
     * the serialized result, which rescans that text for every entry. A null array, or a
     * JSONException part way through, leaves the previous cells untouched.
     */
    private void storeUniqueCells(JSONArray cellInfoArray) {
        if (cellInfoArray == null) {
            return;
        }
        // Only store the unique cells.
        JSONArray uniqueCells = new JSONArray();
        try {
            for (int i = 0; i < cellInfoArray.length(); ++i) {
                JSONObject cellJson = cellInfoArray.getJSONObject(i);
                // If this cell has not been added, then add it
                if (!uniqueCells.toString().contains(cellJson.toString())) {
                    uniqueCells.put(cellJson);
                }
            }
            cells = uniqueCells;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on success and on every early exit of updateCellInfo and registerListener, so callers
     * are told the attempt ended either way.
     */
    final void notifyCallback() {
        Logger.debug(STRINGS[2], STRINGS[15]);
        if (callback != null) {
            callback.onComplete();
        } else {
            Logger.warn(STRINGS[2], STRINGS[14]);
        }
    }

    /**
     * The listener later collects cells asynchronously. If registration throws, the callback is
     * notified at once so the caller is not left waiting.
     */
    private void registerListener() {
        try {
            listener = new SignalStrengthListener(this);
            telephonyManager.listen(listener, PhoneStateListener
                    .LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Logger.warn(STRINGS[2], STRINGS[16] + e.getMessage());
            notifyCallback();
        }
    }

    /**
     * Entry point. It needs a callback and a cell location, then resets and refills the operator
     * fields before building any cell JSON. Devices above API 17 that report cells use them
     * directly; all others fall back to the listener.
     */
    public final void updateCellInfo() {
        if (callback == null) {
            Logger.warn(STRINGS[2], STRINGS[23]);
            notifyCallback();
            return;
        }
        CellLocation cl = null;
        try {
            cl = this.telephonyManager.getCellLocation();
        } catch (Exception e) {
            Logger.info(STRINGS[2], STRINGS[19], e);
        }

        if (cl == null) {
            Logger.warn(STRINGS[2], STRINGS[17]);
            notifyCallback();
            return;
        }

        // Reset so that a failed lookup below leaves the defaults rather than values from an
        // earlier call.
        mcc = -1;
        mnc = -1;
        networkType = "";
        networkGeneration = "";
        operatorName = "";

        operatorName = telephonyManager.getNetworkOperatorName();
        final int networkType = telephonyManager.getNetworkType();
        Logger.verbose(STRINGS[25], STRINGS[26] + networkType);
        String netType;
        // CDMA-family radio types share one label, LTE has its own, and every other type falls
        // under the default label.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = STRINGS[29];
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = STRINGS[24];
                break;
            default:
                netType = STRINGS[18];
        }
        Logger.verbose(STRINGS[25], STRINGS[20] + netType);
        this.networkType = netType;
        networkGeneration = NetworkTypeUtils.getNetworkGeneration(context, telephonyManager.getNetworkType());
        Logger.verbose(STRINGS[2], STRINGS[22] + this.networkType + STRINGS[30] + operatorName + STRINGS[28] + networkGeneration);
        // MCC + MNC codes contain a 3-digit MCC and a 2 or 3 digit MNC.
        try {
            final String networkOperator = telephonyManager.getNetworkOperator();
            // For example, "46000" gives mcc 460 and mnc 0; a string of three characters or fewer
            // leaves both at -1.
            if (networkOperator.length() > 3) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = parseMnc(networkOperator);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JSONArray cellInfoArray = new JSONArray();
        List<CellInfo> cellInfos = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                cellInfos = telephonyManager.getAllCellInfo();
            } catch (Exception e) {
                Logger.error(STRINGS[2], STRINGS[27] + e);
            }
            Logger.verbose(STRINGS[2], STRINGS[21] + (cellInfos != null ? cellInfos.size() : 0));
            // An empty or failed cell list switches to the listener path and returns, so the
            // callback fires from there instead.
            if (cellInfos == null || cellInfos.size() == 0) {
                registerListener();
                return;
            }

            for (CellInfo info : cellInfos) {
                // A null entry is only logged; it matches none of the instanceof checks below and
                // is skipped.
                if (info == null) {
                    Logger.warn(STRINGS[2], STRINGS[31]);
                }
                if (info instanceof CellInfoLte) {
                    final CellInfoLte lteInfo = (CellInfoLte) info;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        CellSignalStrengthLte lteSignal = lteInfo.getCellSignalStrength();
                        CellIdentityLte lteIdentity = lteInfo.getCellIdentity();
                        JSONObject cellLteJson =
                                cellJsonIfValid(lteSignal.getDbm(), lteIdentity.getCi(), lteIdentity.getTac(), 0);
                        if (cellLteJson != null) {
                            cellInfoArray.put(cellLteJson);
                        }
                    }
                } else if (info instanceof CellInfoGsm) {
                    final CellInfoGsm cellInfoGsm = (CellInfoGsm) info;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        CellSignalStrengthGsm gsmSignal = cellInfoGsm.getCellSignalStrength();
                        CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                        JSONObject cellGsmJson =
                                cellJsonIfValid(gsmSignal.getDbm(), identityGsm.getCid(), identityGsm.getLac(), 1);
                        if (cellGsmJson != null) {
                            cellInfoArray.put(cellGsmJson);
                        }
                    }
                } else if (info instanceof CellInfoCdma) {
                    final CellInfoCdma cdmaInfo = (CellInfoCdma) info;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        CellSignalStrengthCdma cdmaSignal = cdmaInfo.getCellSignalStrength();
                        CellIdentityCdma cdmaIdentity = cdmaInfo.getCellIdentity();
                        JSONObject cellCdmaJson =
                                cellJsonIfValid(cdmaSignal.getDbm(), cdmaIdentity.getBasestationId(), cdmaIdentity.getNetworkId(), 2);
                        if (cellCdmaJson != null) {
                            cellInfoArray.put(cellCdmaJson);
                        }
                    }
                } else if (info instanceof CellInfoWcdma) {
                    final CellInfoWcdma wcdmaInfo = (CellInfoWcdma) info;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        CellSignalStrengthWcdma wcdmaSignal = wcdmaInfo.getCellSignalStrength();
                        CellIdentityWcdma wcdmaIdentity = wcdmaInfo.getCellIdentity();
                        JSONObject cellWcdmaJson =
                                cellJsonIfValid(wcdmaSignal.getDbm(), wcdmaIdentity.getCid(), wcdmaIdentity.getLac(), 3);
                        if (cellWcdmaJson != null) {
                            cellInfoArray.put(cellWcdmaJson);
                        }
                    }
                }
            }
            storeUniqueCells(cellInfoArray);
            notifyCallback();
        } else {
            registerListener();
        }
    }

    /**
     * Null until storeUniqueCells has completed once.
     */
    public final JSONArray getCells() {
        return cells;
    }

    /**
     * Does nothing if the telephony service or the listener was never set, so it can be called
     * before registration.
     */
    public final void unregisterListener() {
        Logger.debug(STRINGS[2], STRINGS[32]);
        try {
            if (telephonyManager != null && listener != null) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception emp) {
            emp.printStackTrace();
        }
    }
}
