/*
 * Backs the product grid with an ArrayAdapter of AdGood. Each list_item_goods cell gets the
 * product name in its text view, and its picture is sized to the configured height. The picture
 * URL goes to ImmersiveHelper with grid options that keep images on disk. setColumnHeight stores
 * the height and redraws the visible cells.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.sharedme.bean.AdGood;

/**
 * Cells of the product grid (etsy StaggeredGridView): the product's picture (thumb, else image),
 * at the configured row height, and its name in the given text view.
 */
public class GoodsAdapter extends ArrayAdapter<AdGood> {

    public final int textViewId;
    public int columnHeight = 0;
    /**
     * One options object is built per adapter and reused for every cell.
     */
    public final ImageDisplayOptions displayOptions = GoodsGridActivity.createDisplayOptions();

    public GoodsAdapter(GoodsGridActivity activity, int textViewId) {
        super(activity, R.layout.list_item_goods, textViewId);
        this.textViewId = textViewId;
    }

    public void setColumnHeight(int height) {
        this.columnHeight = height;
        // Redraws so that cells already on screen pick up the new height in their next getView.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled views come back unchanged, so each value below is set on every call to replace
        // the previous item's values.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_goods, parent, false);
        }
        AdGood good = getItem(position);
        ((TextView) view.findViewById(textViewId)).setText(good == null ? "" : good.name);
        ImageView imageView = (ImageView) view.findViewById(R.id.goods_image);
        // A height of 0 or less leaves the height as it is: the layout's own for a new view, or
        // the one set earlier for a recycled view.
        if (columnHeight > 0) {
            imageView.getLayoutParams().height = columnHeight;
        }
        // thumb is preferred, and an empty or null thumb falls back to image. A null item gives a
        // null URL, which shows the empty placeholder and cancels any pending load for this view.
        String url = good == null ? null : (TextUtils.isEmpty(good.thumb) ? good.image : good.thumb);
        ImmersiveHelper.getInstance().displayImage(url, imageView, displayOptions);
        return view;
    }
}
