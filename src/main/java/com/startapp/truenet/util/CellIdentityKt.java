/*
 * Reads the serving cell id and location area code from a TelephonyManager. On Android O and later
 * it uses the first entry of getAllCellInfo, and otherwise the older getCellLocation. Only GSM and
 * CDMA cells are recognized; any other cell type, or no cell info, falls back to getCellLocation,
 * and -1 means no usable value. These telephony calls are permission-guarded, and nothing here
 * catches a SecurityException.
 */
package com.startapp.truenet.util;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.startapp.shared.collections.CollectionUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CellIdentityKt {
    /**
     * Returns the CID for a GSM cell and the base station id for a CDMA cell. An unavailable value
     * reported by the newer API is passed through as the platform gives it, not mapped to -1.
     */
    public static final int cellId(@NotNull TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            CellInfo cellInfo = allCellInfo != null ? CollectionUtils.firstOrNull(allCellInfo) : null;
            if (cellInfo instanceof CellInfoGsm) {
                CellIdentityGsm cellIdentity = ((CellInfoGsm) cellInfo).getCellIdentity();
                return cellIdentity.getCid();
            } else if (cellInfo instanceof CellInfoCdma) {
                CellIdentityCdma cellIdentity = ((CellInfoCdma) cellInfo).getCellIdentity();
                return cellIdentity.getBasestationId();
            }
        }
        return cellIdFromLocation(telephonyManager);
    }

    /**
     * Only GSM has a LAC. A CDMA cell from the newer API falls back to getCellLocation, where a
     * CDMA location also gives -1.
     */
    public static final int cellLac(@NotNull TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return lacFromLocation(telephonyManager);
        }
        List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
        CellInfo cellInfo = allCellInfo != null ? CollectionUtils.firstOrNull(allCellInfo) : null;
        if (!(cellInfo instanceof CellInfoGsm)) {
            return lacFromLocation(telephonyManager);
        }
        CellIdentityGsm cellIdentity = ((CellInfoGsm) cellInfo).getCellIdentity();
        return cellIdentity.getLac();
    }

    /**
     * Returns -1 when there is no location or it is neither GSM nor CDMA.
     */
    private static final int cellIdFromLocation(@NotNull TelephonyManager telephonyManager) {
        CellLocation cellLocation = telephonyManager.getCellLocation();
        if (cellLocation instanceof GsmCellLocation) {
            return ((GsmCellLocation) cellLocation).getCid();
        }
        if (cellLocation instanceof CdmaCellLocation) {
            return ((CdmaCellLocation) cellLocation).getBaseStationId();
        }
        return -1;
    }

    private static final int lacFromLocation(@NotNull TelephonyManager telephonyManager) {
        CellLocation cellLocation = telephonyManager.getCellLocation();
        if (cellLocation instanceof GsmCellLocation) {
            return ((GsmCellLocation) cellLocation).getLac();
        }
        return -1;
    }
}
