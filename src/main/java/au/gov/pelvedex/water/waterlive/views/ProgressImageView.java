/*
 * Image holder that loads a URL with Picasso into its ImageView while a progress view shows over
 * it. setImageUrl builds a request sized to fit the view, crops or fits inside as chosen, shows
 * the progress view and hides it from the load callback.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import au.gov.pelvedex.water.waterlive.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_image)
public class ProgressImageView extends FrameLayout {
    @ViewById(R.id.view_image_progress)
    protected View progress;
    @ViewById(R.id.view_image_image)
    protected ImageView image;

    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Defaults to centerInside scaling.
     */
    public void setImageUrl(String url) {
        setImageUrl(url, false);
    }

    public void setImageUrl(String url, boolean centerCrop) {
        // fit() resizes the image to the ImageView's measured bounds, which is why a scale type,
        // crop or inside, is chosen next.
        RequestCreator creator = Picasso.with(getContext())
                                        .load(url)
                                        .fit();
        if (centerCrop) {
            creator.centerCrop();
        } else {
            creator.centerInside();
        }

        // Progress shows while loading and is hidden on both success and error.
        progress.setVisibility(View.VISIBLE);
        // The callback hides the progress view on error as well, so a failed URL leaves the image
        // empty with no spinner.
        creator.into(image, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
