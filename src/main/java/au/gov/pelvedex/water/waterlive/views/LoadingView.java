/*
 * Loading indicator that shows an animated image and an optional message. When built from XML, the
 * message comes from the standard android:text attribute. It is stored before inflation and
 * applied in setupUi, which also starts the image's frame animation once the views are bound.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_loading)
public class LoadingView extends FrameLayout {
    @ViewById(R.id.loading_text)
    protected TextView loadingTextView;
    @ViewById(R.id.loading_image)
    protected ImageView loadingImage;

    private CharSequence loadingText;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextAttribute(context, attrs);

    }

    public LoadingView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readTextAttribute(context, attrs);
    }

    private void readTextAttribute(Context context, AttributeSet attrs) {
        // Reads only android.R.attr.text; when it is absent the value is null, and setupUi then
        // leaves the layout's own text in place.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        loadingText = a.getText(0);
        a.recycle();
    }

    @AfterViews
    protected void setupUi() {
        if (loadingText != null) {
            setText(loadingText);
        }
        // Relies on the image's drawable being an AnimationDrawable; any other type fails the
        // cast.
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        drawable.start();
    }

    /**
     * Does not update the stored loadingText, so getText still returns the attribute value.
     */
    public void setText(CharSequence loadingText) {
        // Skipped in the layout editor preview.
        if (isInEditMode()) {
            return;
        }

        loadingTextView.setText(loadingText);
    }

    public CharSequence getText() {
        return loadingText;
    }
}
