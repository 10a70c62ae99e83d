/*
 * Seeds and upgrades the local promo store from a database bundled in assets. copyPackageDb copies
 * tcu3/tcu_prom_v300_pkg.db out of assets, and syncPackageDb opens a store under that same name.
 * When the bundled version is numerically newer than the local one, its ads, mapping and version
 * are copied into the local store.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;

import java.util.List;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.promo.AdItem;
import mobi.evnevik.android.fw3.common.store.ItemStore;

public class PromDbInit {
    
    /**
     * Returns whether the bundled database was copied.
     */
    public static boolean copyPackageDb(Context c) {
        return IoUtils.copyDatabaseFromAssets(c, "tcu3/tcu_prom_v300_pkg.db", "tcu_prom_v300_pkg.db");
    }
    
    public static void syncPackageDb(Context c) {
        if (c == null) {
            return;
        }
        ItemStore packageDB = new ItemStore(c, "tcu_prom_v300_pkg.db");
        ItemStore localDB = new ItemStore(c);
        
        String pdbVersion, ldbVersion;
        int pdbInt, ldbInt;
        List adIdList, adItemList;
        
        pdbVersion = packageDB.getVersion();
        ldbVersion = localDB.getVersion();
        
        pdbInt = ForegroundHelper.parseVersion(pdbVersion);
        ldbInt = ForegroundHelper.parseVersion(ldbVersion);
        Logger.info(new StringBuilder("packaging v/local v: ").append(pdbInt).append("/").append(ldbInt).toString());
        
        // Versions are compared as parsed integers, so equal versions skip the copy; for example,
        // bundled 5 against local 3 copies, and 3 against 3 does not.
        if (pdbInt > ldbInt) {
            adIdList = packageDB.getAdIds(pdbVersion);
            adItemList = packageDB.loadAds(adIdList);
            boolean inserted = true;
            for (java.util.Iterator iterator = adItemList.iterator(); iterator.hasNext();) {
                AdItem ad = (AdItem) iterator.next();
                // The &= keeps inserting the remaining ads after a failure, but any single failure
                // leaves inserted false. The mapping and version are then not written, so the
                // local version stays old.
                inserted &= localDB.insertAd(ad);
            }
            if (inserted) {
                localDB.writeMapping(adIdList, String.valueOf(pdbInt));
                // The version is stored as the parsed integer's string, and the count is the
                // number of ads actually loaded.
                localDB.writeVersion(String.valueOf(pdbInt), adItemList.size());
            }
        }
        // Both stores are closed on every path past the null check.
        packageDB.close();
        localDB.close();
    }
}
