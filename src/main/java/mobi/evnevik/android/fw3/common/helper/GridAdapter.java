/*
 * A SimpleAdapter whose image bindings hand each bound string to AdImages.showImage instead of
 * using SimpleAdapter's own image loading. All other binding is unchanged.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;

public class GridAdapter extends SimpleAdapter
{

    public GridAdapter(Context context, List data, int resource, String from[], int to[])
    {
        super(context, data, resource, from, to);
    }

    @Override
    public void setViewImage(ImageView imageView, String adId)
    {
        AdImages.showImage(imageView, adId);
    }
}
