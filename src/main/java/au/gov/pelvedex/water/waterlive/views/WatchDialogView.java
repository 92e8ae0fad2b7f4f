/*
 * A form for creating or editing a SiteWatch: which measured variable of a site to watch, whether
 * it must go above or below a threshold, and the threshold itself. setSite fills the two spinners
 * from the site's current values and remembers the watch. getSiteWatch writes the form back into
 * that same watch. The static showDialog methods put the view in an AlertDialog, and the positive
 * button validates the value and saves through UserDataService. It then consults the optional
 * WatchAddedListener and closes the dialog.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.adapters.AbstractSimpleListItemArrayAdapter;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.UserDataService;
import au.gov.pelvedex.water.waterlive.updateAlert.UpdateAlertsRequest;

import java.util.ArrayList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName="view_watch_dialog")
public class WatchDialogView extends FrameLayout {

    @ViewById(R.id.alert_dialog_sensor)
    protected Spinner sensor;

    @ViewById(R.id.alert_dialog_condition)
    protected Spinner condition;

    @ViewById(R.id.alert_dialog_value)
    protected EditText valueText;

    /**
     * The watch being edited. getSiteWatch changes this object in place, so a watch passed to
     * setSite for editing is itself updated.
     */
    private SiteWatch watch;

    public WatchDialogView(Context context) {
        super(context);
    }

    public WatchDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSite(Site site, SitesService sitesService) {
        // A new watch starts as "greater than 0" on the type of the site's first value, so the
        // site needs at least one value.
        SiteWatch watch = new SiteWatch(site, SiteWatch.ComparasionType.GreaterThan, 0,
                sitesService.getSiteValues(site.getSiteId()).get(0).getType());
        // isNew true leaves the value field empty, so the user must type a threshold rather than
        // accept the 0.
        setSite(watch, sitesService, true);
    }

    public void setSite(SiteWatch watch,
                        SitesService sitesService,
                        boolean isNew) {
        ArrayList<SiteVariableType> list = new ArrayList<SiteVariableType>();
        // The sensor choices are the types of the site's current values, in the order the service
        // returns them.
        for (InstantaneousValue v: sitesService.getSiteValues(watch.getSite().getSiteId())) {
            list.add(v.getType());
        }
        sensor.setAdapter(new AbstractSimpleListItemArrayAdapter<SiteVariableType>(getContext(), list) {
            @Override
            public String itemToString(SiteVariableType item) {
                return item.getName();
            }
        });
        sensor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SiteVariableType selectedType = (SiteVariableType)parent.getSelectedItem();
                // The chosen type's unit becomes the field's hint, e.g. a type with unit "m" shows
                // "m" in the empty field.
                valueText.setHint(selectedType.getUnit());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                valueText.setHint("");
            }
        });
        condition.setAdapter(new AbstractSimpleListItemArrayAdapter<SiteWatch.ComparasionType>(
                getContext(), SiteWatch.ComparasionType.values()
        ) {
            @Override
            public String itemToString(SiteWatch.ComparasionType item) {
                // Every type other than GreaterThan gets the "Is Less Than" label.
                return item == SiteWatch.ComparasionType.GreaterThan
                        ? "Is Greater Than" : "Is Less Than";
            }
        });

        this.watch = watch;

        // indexOf relies on SiteVariableType.equals, so the watch's type must equal one listed
        // type to be preselected.
        sensor.setSelection(list.indexOf(watch.getVariableType()));
        // 0 and 1 are positions in ComparasionType.values(), so this mapping holds only while
        // GreaterThan is declared before the other type.
        condition.setSelection(watch.getComparasion()
                == SiteWatch.ComparasionType.GreaterThan ? 0 : 1);
        if (!isNew) {
            // Double.toString shows a stored 5 as "5.0".
            valueText.setText(Double.toString(watch.getValue()));
        }
    }

    public SiteWatch getSiteWatch() {
        // Needs setSite first, since watch is null until then. The type and comparison are written
        // before parseDouble, so a NumberFormatException leaves them already changed.
        watch.setVariableType((SiteVariableType)sensor.getSelectedItem());
        watch.setComparasion((SiteWatch.ComparasionType)condition.getSelectedItem());
        watch.setValue(Double.parseDouble(valueText.getText().toString()));
        return watch;
    }


    public static void showDialog(final Context context,
                                  SiteWatch watch,
                                  SitesService sitesService,
                                  final UserDataService userDataService,
                                  final WatchAddedListener listener)
    {
        WatchDialogView view = WatchDialogView_.build(context);
        view.setSite(watch, sitesService, false);

        // Editing labels the positive button Save and shows the stored value; both paths use the
        // create_new_alert title.
        showDialog(context, userDataService, listener, view, R.string.save);
    }

    public static void showDialog(final Context context,
                                  Site site,
                                  SitesService sitesService,
                                  final UserDataService userDataService,
                                  final WatchAddedListener listener) {
        WatchDialogView view = WatchDialogView_.build(context);
        view.setSite(site, sitesService);

        showDialog(context, userDataService, listener, view, R.string.add);
    }

    private static void showDialog(final Context context, final UserDataService userDataService, final WatchAddedListener listener, final WatchDialogView view, int button) {
        // The positive button gets a null listener here and its real one only after show(),
        // because getButton returns null until the dialog has been created.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.create_new_alert)
                .setView(view)
                .setPositiveButton(button, null)
                .setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.show();

        // Own click listener so the dialog stays open when the value is missing
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is caught here, and text that is no number (a lone sign or
                // point) when getSiteWatch parses it below.
                if (view.valueText.getText().length() == 0) {
                    view.valueText.setError("Enter value");
                } else {
                    try {
                        view.getSiteWatch();
                    } catch (NumberFormatException e) {
                        view.valueText.setError("Enter value");
                        return;
                    }
                    // Each getSiteWatch call reapplies the same form state to the same object, so
                    // every call here yields that one watch.
                    userDataService.saveSiteWatch(view.getSiteWatch());

                    // The "insert" request goes out only when a listener exists and watchAdded
                    // returns false. With no listener, or a true result, only the local save
                    // happens.
                    if (listener != null &&
                            !listener.watchAdded(view.getSiteWatch())) {
                        UpdateAlertsRequest.updateAlertsRequest(
                                PreferenceManager.getDefaultSharedPreferences(context),
                                view.getSiteWatch(),
                                "insert");
                    }

                    // The replaced click listener means the dialog closes only here, after a
                    // successful parse and save.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Called after a watch from the dialog is saved, on both the add and edit paths. Returning
     * false makes the dialog send an "insert" UpdateAlertsRequest for that watch.
     */
    public interface WatchAddedListener {
        public boolean watchAdded(SiteWatch watch);
    }
}
