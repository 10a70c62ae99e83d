/*
 * Resolves ad images by ad id and uses that lookup to show an image, test whether one exists, or
 * report missing ones. openImageStream is the one lookup the other methods share. It checks the
 * bundled assets under tcu3/ims/ first and then the CommonUtils.IMS_DIR directory. It returns an
 * open stream the caller must close, or null. trackMissingImages reads the ad ids of the stored
 * version from ItemStore and reports each id without an image through ParamsHelper.trackExp with
 * code -21.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.store.ItemStore;

public class AdImages {
    
    public static InputStream openImageStream(Context c, String adId) {
        // Ids that are not a bare file name, such as "../x" or "a/b", are treated as having no
        // image, so they never reach a path outside the image folders.
        if (c == null || TextUtils.isEmpty(adId) || !isPlainFileName(adId)) {
            return null;
        }
        InputStream is;
        // try to find the image from assets.
        // adId is the image name
        is = IoUtils.openAsset(c.getAssets(), 
                                                new StringBuilder(
                                                "tcu3/ims/").append(
                                                adId).toString());

        // if not, try to find the image from InternalStorage.
        if (is == null) {
            is = IoUtils.openFile(new StringBuilder(
                                                CommonUtils.IMS_DIR).append("/").append(
                                                adId).toString());
        }
        return is;
    }
    
    public static void trackMissingImages(Context context) {
        if (context == null) {
            return;
        }
        ItemStore store = new ItemStore(context);
        List adList = store.getAdIds(store.getVersion());
        // The store is closed as soon as the id list is read, before the per-id image checks open
        // any streams.
        store.close();
        String adId;
        for (Iterator i = adList.iterator(); i.hasNext();) {
            adId = (String) i.next();
            if (!imageExists(context, adId)) {
                ParamsHelper.trackExp(-21, adId, null);
            }
        }
    }
    
    public static void showImage(ImageView imageView, String adId) {
        InputStream stream = openImageStream(imageView.getContext(), adId);
        if (stream == null) {
            Logger.info(new StringBuilder("ad[").append(adId).append("] image not exists").toString());
            Random random = new Random();
            // Fallback icon: nextInt(3) yields 0, 1 or 2, so with tcu_icon_default_1 at id N the
            // view gets N, N+1 or N+2. This relies on the two following drawables having the next
            // consecutive resource ids.
            int firstResId = ResourceHelper.getResourceId(imageView.getContext(), "drawable", "tcu_icon_default_1");
            int resId = random.nextInt(3) + firstResId;
            imageView.setImageResource(resId);
        } else {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // The stream is closed once the bitmap is decoded, because the ImageView keeps only
            // the drawable.
            IoUtils.closeQuietly(stream);
            imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
        }
    }
    
    private static boolean isPlainFileName(String name) {
        // File.getName() returns only the last path segment, so it matches the input only when
        // there is no separator; for example "a/b" gives "b" and is rejected.
        return !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }
    
    public static boolean imageExists(Context c, String adId) {
        // Existence is tested by opening the stream and closing it at once, so it follows the same
        // asset-then-file order as display.
        InputStream stream = openImageStream(c, adId);
        if (stream == null) {
            return false;
        } else {
            IoUtils.closeQuietly(stream);
            return true;
        }
    }

}
