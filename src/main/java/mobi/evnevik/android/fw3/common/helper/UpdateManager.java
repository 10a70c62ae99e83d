/*
 * Runs one remote ad update as a chain. startUpdate parses the JSON, requires a newer version and
 * a mounted SD card, writes the ads to the local store, then queues downloads of missing images.
 * DownloadManager later calls onFinished, which writes the id mapping and version and reports the
 * result. The fields au and bi carry state from startUpdate to that callback, and init must run
 * first or startUpdate does nothing. Reported codes are 0 for a parse error, -4 for not newer, -1
 * for no SD card, -2 for a store write failure, -3 for a download failure and 1 for success.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.store.ItemStore;
import mobi.evnevik.android.fw3.common.promo.AdItem;
import mobi.evnevik.android.fw3.common.promo.BaseInfo;
import mobi.evnevik.android.fw3.common.promo.PromUpdate;
import mobi.evnevik.android.fw3.download2.CompletionListener;
import mobi.evnevik.android.fw3.download2.DownloadItem;
import mobi.evnevik.android.fw3.download2.DownloadManager;

public class UpdateManager implements CompletionListener {
    
    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static UpdateManager instance;
    
    private PromUpdate au;
    Context context;
    private Handler mHandler;
    private CkuBaseInfo bi;
    
    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }
    
    /**
     * Keeps only the application context and sets it once; later calls with another context are
     * ignored.
     */
    public void init(Context c) {
        if (c != null) {
            if (context == null) {
                this.context = c.getApplicationContext();
            }
        }
    }
    
    public void setHandler(Handler h) {
        this.mHandler = h;
    }
    
    public void startUpdate(String s, CkuBaseInfo bi) {
        if (context == null) {
            return;
        }
        
        // Stored so that the tracking calls made later from onFinished report under the same
        // request key.
        this.bi = bi;
        
        Logger.info("ad update start");
        
        Logger.info("01. parse");
        if (Logger.isDebug() && mHandler != null) {
            mHandler.post(new AdUpdateStartToast(this));
        }
        
        // resolve
        try {
            // Any parse error ends the update with code 0 and the exception's message.
            au = PromUpdate.parse(s);
            Logger.info(au.toString());
        } catch (Exception e) {
            e.printStackTrace();
            trackUpdateResult(0, e.getMessage());
            return;
        }
        
        String rVersion, lVersion;
        int r, l;
        rVersion = au.getAds().getVersion();
        lVersion = CommonUtils.getLocalAdVersion(context);
        r = ForegroundHelper.parseVersion(rVersion);
        l = ForegroundHelper.parseVersion(lVersion);
        // Remote 12 against local 12 stops with code -4 and "remote/local:12/12".
        if (r <= l) {
            trackUpdateResult(-4, new StringBuilder().append("remote/local:").append(r).append("/").append(l).toString());
            return;
        }
        
        if (!ForegroundHelper.isSdCardMounted()) {
            trackUpdateResult(-1, null);
            return;
        }
        
        // write ad base info into local DB
        Logger.info("02. write Ads to Local DB");
        // Ads are written before any image download, but the local version is not raised until
        // onFinished, so the old version stays current meanwhile.
        boolean writeSuccess = writeAdsToDb(au);
        if (!writeSuccess) {
            trackUpdateResult(-2, "write ad data failed");
            return;
        }
        
        // download imgs
        // Start download images and update configurations success after all of them downloaded.
        Logger.info("03. download imgs start");
        downloadImages(au);
        // 图片下载完毕后的结果回调 onFinished
    }
    
    /**
     * Queues only ads whose image the lookup cannot find, using the icon URL and the ad id as file
     * name, the same name that AdImages looks up. This object is registered as the listener so
     * that onFinished receives the outcome.
     */
    private void downloadImages(PromUpdate au) {
        List<AdItem> ads = au.getAds().getAds();
        AdItem ai;
        String adId;
        List downloads = new ArrayList();
        for (Iterator iterator = ads.iterator(); iterator.hasNext();) {
            ai = (AdItem) iterator.next();
            adId = ai.getAdId();
            System.out.println(adId);
            if (!AdImages.imageExists(context, adId)) {
                DownloadItem item = new DownloadItem();
                item.url = ai.getIcon();
                item.fileName = adId;
                System.out.println(item.url);
                System.out.println(item.fileName);
                downloads.add(item);
            }
        }
        DownloadManager.getInstance().setContext(context);
        DownloadManager.getInstance().setListener(this);
        DownloadManager.getInstance().startDownloads(downloads, "-1");
    }
    
    /**
     * Download callback.
     */
    @Override
    public void onFinished(boolean succ) {
        if (succ) {
            Logger.info("03. download imgs succeed");
            Logger.info("04. write mapping, update version");
            ItemStore db = new ItemStore(context);
            int result = writeMappingAndVersion(au, db);
            db.close();
            
            switch (result) {
            case 1:
                trackUpdateSuccess();
                break;
            case -1:
                trackUpdateResult(-2, "write mapping failed");
                break;
            case -2: {
                trackUpdateResult(-2, "write version failed");
                break;
            }
            default:
                break;
            }
        } else {
            trackUpdateResult(-3, null);
        }
    }
    
    /**
     * Each icon gets the base host prepended before it is stored, so downloadImages later reads
     * full URLs. The loop stops at the first failed insert; ads inserted before it stay in the
     * store.
     */
    private boolean writeAdsToDb(PromUpdate au) {
        BaseInfo bi = au.getBase();
        String host = bi.getHost();
        // Iteration for writing ads data to local db.
        ItemStore db = new ItemStore(context);
        List<AdItem> ads = au.getAds().getAds();
        boolean writeSuccess = true;
        for (AdItem ai : ads) {
            ai.prependIconHost(host);
            writeSuccess = db.insertAd(ai);
            if (!writeSuccess) {
                break;
            }
        }
        db.close();
        return writeSuccess;
    }
    
    /**
     * Returns 1 on success, -1 if the mapping write fails and -2 if the version write fails. The
     * version is written only after the mapping succeeds. num is the server's "num" field, not the
     * list size.
     */
    private int writeMappingAndVersion(PromUpdate au, ItemStore db) {
        List<AdItem> ads = au.getAds().getAds();
        String version = au.getAds().getVersion();
        int num = au.getAds().getAdCount();
        List adcode = new ArrayList();
        for (Iterator iterator = ads.iterator(); iterator.hasNext();) {
            AdItem ai = (AdItem) iterator.next();
            adcode.add(ai.getAdId());
        }
        boolean writeMappingSuccess = db.writeMapping(adcode, version);
        
        if (!writeMappingSuccess) {
            return -1;
        }
        
        boolean writeVersionSuccess = db.writeVersion(version, num);
        
        return writeVersionSuccess ? 1 : -2;
    }
    
    private void trackUpdateSuccess() {
        // Request type "2" tags these as ad-update reports.
        Map pm = ParamsHelper.getIAACommonTrackParams("2", bi);
        pm.put("code", "1");
        TCUManager3.getInstance().trackAdUpdate(pm);
        if (Logger.isDebug() && mHandler != null) { // update result handler
            mHandler.post(new AdUpdateSucceedToast(this));
        }
    }
    
    private void trackUpdateResult(int code, String msg) {
        Map pm = ParamsHelper.getIAACommonTrackParams("2", bi);
        pm.put("code", String.valueOf(code));
        pm.put("msg", msg);
        TCUManager3.getInstance().trackAdUpdate(pm);
        if (Logger.isDebug() && mHandler != null) { // update result handler
            mHandler.post(new AdUpdateFailToast(this));
        }
    }

}
