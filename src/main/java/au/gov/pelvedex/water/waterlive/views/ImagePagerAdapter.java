/*
 * Pager adapter that shows one ProgressImageView per URL. Each image loads when the pager creates
 * its page, and the page is removed when the pager destroys it. The centerCrop flag chooses crop
 * or fit-inside scaling for pages created after it is set.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    protected List<String> imageUrls;
    protected Context context;
    private boolean centerCrop;

    public ImagePagerAdapter(List<String> imageUrls, Context context) {
        this.imageUrls = imageUrls;
        this.context = context;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    @Override
    public int getCount() {
        // The page count tracks the list directly, so the list must not be null.
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is a new view; pages created earlier keep the scaling they were built with.
        ProgressImageView view = ProgressImageView_.build(context);
        view.setImageUrl(imageUrls.get(position), centerCrop);

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the object returned by instantiateItem, so an identity check is
        // enough.
        return view == object;
    }

}
