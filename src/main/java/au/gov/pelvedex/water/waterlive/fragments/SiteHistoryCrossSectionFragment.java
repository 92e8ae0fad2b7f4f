/*
 * Draws a site's cross section into a bitmap shown in an ImageView. The history screen calls
 * showCurrentValue, showHistoricalData or showPeriodError; the first two load the site and its
 * slices through the service and draw one water level. Playback state is values, frameIndex and
 * playing: playPause posts nextFrame on a handler, which draws one value every FRAME_DELAY_MS
 * until the list runs out, and a tap on the picture steps by hand. setPlaying cancels queued
 * frames whenever playback stops and keeps the play/pause icon in step with the flag.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.CrossSectionSlice;
import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.service.SitesService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

/**
 * Draws the site's surveyed cross section with the water level filled in. A period's values can
 * be played through frame by frame; the Current time frame shows the latest reading only.
 */
@EFragment(R.layout.fragment_site_history_cross_section)
public class SiteHistoryCrossSectionFragment extends Fragment implements SiteHistoryFragment {

    /**
     * Fixed bitmap size in pixels; the ImageView does any scaling to the screen.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 500;
    /**
     * Margin on every side, leaving a drawing area of 720 by 420 pixels.
     */
    private static final int PADDING = 40;
    /**
     * Four frames a second during playback.
     */
    private static final long FRAME_DELAY_MS = 250;

    @ViewById(R.id.site_history_play_pause)
    protected ImageView playPause;
    @ViewById(R.id.site_history_frame)
    protected ImageView frame;
    @ViewById(R.id.site_history_cross_section_error)
    protected TextView errorText;
    @ViewById(R.id.site_history_cross_section_play_controls)
    protected View playControls;
    @ViewById(R.id.site_history_cross_title)
    protected TextView titleText;
    @ViewById(R.id.site_history_progress)
    protected ProgressBar progress;
    @ViewById(R.id.site_history_cross_section_unit)
    protected TextView unit;

    @ColorRes(R.color.waterlive_navy)
    protected int waterLiveNavy;
    @ColorRes(R.color.waterlive_blue)
    protected int waterLiveBlue;
    @ColorRes(R.color.graph_blue_transparent)
    protected int waterLiveBlueTransparent;
    @ColorRes(R.color.cross_section_brown)
    protected int crossSectionBrown;
    @ColorRes(R.color.cross_section_brown_fill)
    protected int crossSectionBrownFill;
    @ColorRes(R.color.graph_divider_bar)
    protected int graphDividerBarColour;
    @ColorRes(R.color.graph_yellow)
    protected int graphYellow;
    @ColorRes(R.color.graph_orange)
    protected int graphOrange;
    @ColorRes(R.color.graph_red)
    protected int graphRed;
    @ColorRes(R.color.waterlive_medium_grey)
    protected int mediumGrey;
    @ColorRes(android.R.color.white)
    protected int white;

    @Bean
    protected SitesService service;

    /**
     * Created when the fragment is built, so nextFrame runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private Site site;
    /**
     * Replaced on every load; a section needs at least two slices to be drawn.
     */
    private List<CrossSectionSlice> slices = new ArrayList<CrossSectionSlice>();
    private List<HistoricalValue> values = new ArrayList<HistoricalValue>();
    /**
     * Index of the next value to show when playing or stepping.
     */
    private int frameIndex;
    private boolean playing;

    /**
     * Each run draws the current value and schedules itself again until every value has been
     * shown.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Drops a frame that was queued before a pause, or one that fires when the picture
            // view is not bound.
            if (!playing || frame == null) {
                return;
            }
            showFrame();
            // showFrame has already advanced frameIndex; with 3 values, the run that draws index 2
            // leaves it at 3, so playback stops instead of posting again.
            if (frameIndex < values.size()) {
                handler.postDelayed(this, FRAME_DELAY_MS);
            } else {
                setPlaying(false);
            }
        }
    };

    @AfterViews
    protected void setupUi() {
        errorText.setVisibility(View.GONE);
        playControls.setVisibility(View.GONE);
        // Also sets the play icon, so the button starts in the paused state.
        setPlaying(false);
    }

    @Override
    public void onDestroyView() {
        // Cancels any queued frame so nothing draws into a view that is being torn down.
        handler.removeCallbacks(nextFrame);
        playing = false;
        super.onDestroyView();
    }

    /**
     * Shows only the latest reading; there is nothing to play.
     */
    public void showCurrentValue(InstantaneousValue value) {
        setPlaying(false);
        // An empty list turns the play button and picture taps into no-ops, since both return
        // early on it.
        values = new ArrayList<HistoricalValue>();
        // When this fails, loadSite has already shown the error text.
        if (!loadSite(value.getSiteId())) {
            return;
        }
        playControls.setVisibility(View.GONE);
        unit.setText(value.getType().getUnit());
        titleText.setText(value.getFormattedTime());
        draw(value.getValue());
    }

    @Override
    public void showHistoricalData(String siteId, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame, List<HistoricalValue> hvs) {
        setPlaying(false);
        // The caller's list is kept as it is, and frameIndex restarts at the first value.
        values = hvs;
        frameIndex = 0;
        if (!loadSite(siteId) || hvs.isEmpty()) {
            return;
        }
        playControls.setVisibility(View.VISIBLE);
        unit.setText(variableType.getUnit());
        // The maximum is the last index: 10 values give progress 0 to 9, matching the index of the
        // value on screen.
        progress.setMax(hvs.size() - 1);
        // Draws the first value and leaves frameIndex at 1; playback does not start by itself.
        showFrame();
    }

    @Override
    public void showPeriodError(String error) {
        setPlaying(false);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
        frame.setVisibility(View.GONE);
        playControls.setVisibility(View.GONE);
    }

    @Click(R.id.site_history_play_pause)
    @UiThread
    protected void playPause() {
        if (values.isEmpty()) {
            return;
        }
        // Once playback has reached the end, pressing play starts again from the first value.
        if (!playing && frameIndex >= values.size()) {
            frameIndex = 0;
        }
        setPlaying(!playing);
        if (playing) {
            // The first frame is drawn at once, the rest at FRAME_DELAY_MS intervals.
            handler.post(nextFrame);
        }
    }

    /**
     * A tap on the picture pauses and steps one value on, wrapping to the first.
     */
    @Click(R.id.site_history_frame)
    protected void frame() {
        if (values.isEmpty()) {
            return;
        }
        setPlaying(false);
        // Example with 5 values: after index 4 is shown frameIndex is 5, so the next tap wraps
        // round and shows index 0.
        if (frameIndex >= values.size()) {
            frameIndex = 0;
        }
        showFrame();
    }

    @UiThread
    protected void setWaterLevel(HistoricalValue newValue) {
        // The call may be posted to the UI thread and run later, when the view may already be
        // gone.
        if (frame == null) {
            return;
        }
        titleText.setText(newValue.getFormattedTime());
        draw(newValue.getValue());
    }

    private void showFrame() {
        progress.setProgress(frameIndex);
        // Post-increment: draws the value at frameIndex, then points it at the next one.
        setWaterLevel(values.get(frameIndex++));
    }

    private void setPlaying(boolean play) {
        playing = play;
        if (!play) {
            handler.removeCallbacks(nextFrame);
        }
        if (playPause != null) {
            playPause.setImageResource(play ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /**
     * Loads the site and its slices; shows the error and returns false when there is no section to
     * draw.
     */
    private boolean loadSite(String siteId) {
        site = service.getSite(siteId);
        slices = service.getSiteCrossSections(siteId);
        // A null site or fewer than two slices leaves no section line to draw.
        if (site == null || slices.size() < 2) {
            showPeriodError("No cross section is available for this site");
            return false;
        }
        errorText.setVisibility(View.GONE);
        // Undoes the hiding that showPeriodError does.
        frame.setVisibility(View.VISIBLE);
        return true;
    }

    private void draw(double level) {
        // Slices come ordered by chain, so the first and last give the x range.
        double minX = slices.get(0).getChain();
        double maxX = slices.get(slices.size() - 1).getChain();
        // The y range starts at the water level, so the level stays inside the picture even when
        // it lies above the banks or below the bed.
        double minY = level;
        double maxY = level;
        for (CrossSectionSlice slice : slices) {
            minY = Math.min(minY, slice.getRl());
            maxY = Math.max(maxY, slice.getRl());
        }
        List<double[]> lines = new ArrayList<double[]>(); // level and colour of each marker line
        if (site.hasCrossSetionMinMax()) {
            lines.add(new double[]{site.getCrossSectionMinValue(), graphDividerBarColour});
            lines.add(new double[]{site.getCrossSectionMaxValue(), graphDividerBarColour});
        }
        // Flood lines are drawn only when the site has flood levels and they are not flagged
        // invalid.
        if (site.hasFloodLevels() && !site.hasInvalidLevels()) {
            lines.add(new double[]{site.getMinorFloodLevel(), graphYellow});
            lines.add(new double[]{site.getModerateFloodLevel(), graphOrange});
            lines.add(new double[]{site.getMajorFloodLevel(), graphRed});
        }
        // Marker lines widen the y range too, so each one falls inside the bitmap.
        for (double[] line : lines) {
            minY = Math.min(minY, line[0]);
            maxY = Math.max(maxY, line[0]);
        }
        // Example: chain 0 to 36 gives scaleX = 720 / 36 = 20 px per unit; rl 10 to 31 gives
        // scaleY = 420 / 21 = 20. The 1e-6 floor avoids dividing by zero when every value is the
        // same.
        double scaleX = (WIDTH - 2 * PADDING) / Math.max(maxX - minX, 1e-6);
        double scaleY = (HEIGHT - 2 * PADDING) / Math.max(maxY - minY, 1e-6);
        float bottom = HEIGHT - PADDING;
        // Screen y grows downward, so higher levels are taken away from the bottom; in the
        // example, a level of 20 gives waterY = 460 - (20 - 10) * 20 = 260.
        float waterY = (float) (bottom - (level - minY) * scaleY);

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(white);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Water fills from the level down; the ground drawn over it leaves only the channel wet.
        paint.setColor(waterLiveBlueTransparent);
        // The water rectangle spans the full width between the margins; the ground drawn next
        // covers the parts that are not channel.
        canvas.drawRect(PADDING, waterY, WIDTH - PADDING, bottom, paint);

        Path ground = new Path();
        // The outline runs from the bottom left through every slice to the bottom right and
        // closes, so the filled shape is the ground beneath the profile; the first and last slices
        // land on the left and right margins.
        ground.moveTo(PADDING, bottom);
        for (CrossSectionSlice slice : slices) {
            ground.lineTo((float) (PADDING + (slice.getChain() - minX) * scaleX),
                    (float) (bottom - (slice.getRl() - minY) * scaleY));
        }
        ground.lineTo(WIDTH - PADDING, bottom);
        ground.close();
        // One Paint is reused throughout; paint() resets colour, style and stroke width before
        // each use.
        canvas.drawPath(ground, paint(paint, crossSectionBrownFill, Paint.Style.FILL));
        canvas.drawPath(ground, paint(paint, crossSectionBrown, Paint.Style.STROKE));

        for (double[] line : lines) {
            float y = (float) (bottom - (line[0] - minY) * scaleY);
            canvas.drawLine(PADDING, y, WIDTH - PADDING, y, paint(paint, (int) line[1], Paint.Style.STROKE));
        }
        // The water line is drawn after the marker lines, so it stays visible where they share a
        // height.
        canvas.drawLine(PADDING, waterY, WIDTH - PADDING, waterY, paint(paint, waterLiveBlue, Paint.Style.STROKE));

        paint(paint, waterLiveNavy, Paint.Style.FILL).setTextSize(24);
        // The level's value is written 6 px above the water line, at the left margin.
        canvas.drawText(String.format("%.2f", level), PADDING, waterY - 6, paint);
        paint(paint, mediumGrey, Paint.Style.FILL);
        // The top and bottom of the y range are written in the left margin as a scale.
        canvas.drawText(String.format("%.2f", maxY), 2, PADDING - 8, paint);
        canvas.drawText(String.format("%.2f", minY), 2, HEIGHT - 8, paint);
        // A new bitmap is built on each draw and replaces the one shown before.
        frame.setImageBitmap(bitmap);
    }

    private static Paint paint(Paint paint, int colour, Paint.Style style) {
        paint.setColor(colour);
        paint.setStyle(style);
        paint.setStrokeWidth(3);
        return paint;
    }
}
