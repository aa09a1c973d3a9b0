/*
 * Keeps its own list of SwitchImage items that the inner adapter reads. addImages appends to the
 * list and notifies the adapter. Because getItemPosition returns POSITION_NONE, every existing
 * page is destroyed and rebuilt on each change. Each page is a new ImageView whose click handler
 * captures the adapter position, so the listener receives the index into images.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minotra.sharedme.bean.impl.SwitchImage;

import java.util.ArrayList;

import unnamed.ImmersiveHelper;

/**
 * Image carousel: one page per picture, loaded from its URL through ImmersiveHelper. A tap on a
 * picture goes to the image listener with its position.
 */
public class ImagePager extends ViewPager {

    public interface onImageClickListener {
        void onClick(int position);
    }

    /**
     * The field is final, so the adapter always reads this same list. Because it is public,
     * ViewPager requires any direct edit to be followed by notifyDataSetChanged on the adapter.
     */
    public final ArrayList<SwitchImage> images = new ArrayList<>();
    public onImageClickListener imageListener;

    public ImagePager(Context context) {
        super(context);
        setAdapter(new ImageAdapter());
    }

    public ImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ImageAdapter());
    }

    /** Adds the pictures after those already shown. */
    public void addImages(ArrayList<SwitchImage> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        images.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    public void setImageListener(onImageClickListener listener) {
        this.imageListener = listener;
    }

    public class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            SwitchImage image = images.get(position);
            if (image.getImageTitle() != null) {
                imageView.setContentDescription(image.getImageTitle());
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageListener != null) {
                        imageListener.onClick(position);
                    }
                }
            });
            ImmersiveHelper.getInstance().loadInto(image.getImageUrl(), imageView);
            // The page is added to the container before it is returned, as PagerAdapter expects of
            // instantiateItem.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem returned as the key.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Rebuilding pages on every change also calls loadInto again for each rebuilt page.
            return POSITION_NONE;
        }
    }
}
