package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;

public class GridAdapter extends SimpleAdapter
{

    public GridAdapter(Context context, List list, int i, String as[], int ai[])
    {
        super(context, list, i, as, ai);
    }

    /**
     * String image values are passed to AdImages.showImage instead of SimpleAdapter's default
     * image binding.
     */
    @Override
    public void setViewImage(ImageView imageview, String s)
    {
        AdImages.showImage(imageview, s);
    }
}
