package au.gov.pelvedex.water.waterlive;

import static au.gov.pelvedex.water.waterlive.domain.SiteWatch.ComparasionType.GreaterThan;
import static au.gov.pelvedex.water.waterlive.domain.SiteWatch.ComparasionType.LessThan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch.ComparasionType;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Watchlist, the alert updates it sends, the device's push registration, messages and token refreshes. */
@Config(qualifiers = "h1200dp")
public class AlertsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Accepts the disclaimer and stores a watch on value 0 per site, comparison and type given. */
    private Activity accept(Activity disclaimer, Object... watches) {
        disclaimer.findViewById(R.id.disclaimer_accept).performClick();
        for (int i = 0; i < watches.length; i += 3) {
            UserDataService_.getInstance_(app).saveSiteWatch(new SiteWatch(SitesService_.getInstance_(app).getSite((String) watches[i]),
                    (ComparasionType) watches[i + 1], 0, (SiteVariableType) watches[i + 2]));
        }
        return Host.next(disclaimer);
    }

    /** Accepts the disclaimer, stores the watches and opens the Watchlist from Main. */
    private Activity watchlist(Activity disclaimer, Object... watches) {
        Activity main = accept(disclaimer, watches);
        main.findViewById(R.id.main_watchlist).performClick();
        Activity list = Host.next(main);
        Host.waitFor(() -> list.findViewById(R.id.watchlist_loading).getVisibility() == View.GONE, 30);
        return list;
    }

    /** The shown row of the watchlist whose title is this text. */
    private View row(Activity list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView view = list.findViewById(R.id.watchlist_list_view);
        for (int i = 0; i < view.getChildCount(); i++) {
            for (int id : new int[]{R.id.watchlist_item_title, R.id.watchlist_group_title}) {
                TextView title = view.getChildAt(i).findViewById(id);
                if (title != null && title.getText().toString().equals(text)) {
                    return view.getChildAt(i);
                }
            }
        }
        throw new AssertionError("No row " + text + " in\n" + Host.describe(list));
    }

    private void click(Activity list, String text) {
        ExpandableListView view = list.findViewById(R.id.watchlist_list_view);
        int position = view.getPositionForView(row(list, text));
        view.performItemClick(row(list, text), position, view.getItemIdAtPosition(position));
    }

    /** The marks shown on the row whose title is this text: "alert", "late" or none. */
    private String marks(Activity list, String text) {
        int[] ids = {R.id.watchlist_item_alert, R.id.watchlist_group_alert, R.id.watchlist_item_late, R.id.watchlist_group_late};
        String marks = "";
        for (int i = 0; i < ids.length; i++) {
            View mark = row(list, text).findViewById(ids[i]);
            marks += mark != null && mark.getVisibility() == View.VISIBLE ? (i < 2 ? "alert" : "late") : "";
        }
        return marks;
    }

    /** Fills in the open watch dialog and presses its positive button. */
    private void fillDialog(String value, int condition) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_value)).setText(value);
        ((Spinner) dialog.findViewById(R.id.alert_dialog_condition)).setSelection(condition);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String line(JsonNode alert) {
        return alert.get("siteid").asText() + " " + alert.get("to") + " " + alert.get("operator").asText() + " " + alert.get("value");
    }

    /** The one alert the stand-in holds for the device, or null. */
    private JsonNode alert(String device) {
        Map<Integer, JsonNode> alerts = server.alerts().get(device);
        return alerts == null || alerts.isEmpty() ? null : alerts.values().iterator().next();
    }

    @Test
    public void showsWatchedSitesWithTheirStatesAndRefreshesStaleValues() {
        // Values that cannot be fetched: the list gives way to the error.
        server.setFailing("get_latest_ts_values", 500);
        Activity list = watchlist(launch(true), "410001", GreaterThan, SiteVariableType.WaterLevel,
                "410001", LessThan, SiteVariableType.DischargeFlowCurrent,
                "GW273001", GreaterThan, SiteVariableType.BoreWaterPressure);
        assertEquals(View.VISIBLE, list.findViewById(R.id.watchlist_error).getVisibility());

        // The refresh fetches the stale values.
        server.clearFailing();
        list.findViewById(R.id.watchlist_update_view).performClick();
        Host.waitFor(() -> list.findViewById(R.id.watchlist_loading).getVisibility() == View.GONE, 30);
        assertEquals(View.GONE, list.findViewById(R.id.watchlist_error).getVisibility());
        assertFalse(list.findViewById(R.id.watchlist_update_view).isEnabled());

        // Water level above 0 is triggered; the bore's readings are hours old: late.
        assertEquals("alert", marks(list, "Water Level > 0.0m"));
        assertEquals("", marks(list, "Flow Rate < 0.0ML/day"));
        assertEquals("late", marks(list, "Bore Pressure > 0.0kPa"));
        // An expanded group shows no mark; a collapsed one shows its watches' mark.
        assertEquals("", marks(list, "Gw273001 Moree"));
        click(list, "Gw273001 Moree");
        click(list, "Murrumbidgee @ Wagga Wagga");
        assertEquals("late", marks(list, "Gw273001 Moree"));
        assertEquals("alert", marks(list, "Murrumbidgee @ Wagga Wagga"));

        // A watch opens the history of its value.
        click(list, "Murrumbidgee @ Wagga Wagga");
        click(list, "Flow Rate < 0.0ML/day");
        assertEquals(SiteHistoryActivity_.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingEditingAndDeletingAWatchSendsInsertUpdateAndDelete() {
        Activity list = watchlist(launch(true), "410001", GreaterThan, SiteVariableType.WaterLevel);
        click(list, list.getString(R.string.add_an_alert));
        fillDialog("5", 0);
        Host.waitFor(() -> alert("device-1") != null, 30);
        assertEquals("410001 100 > 5.0", line(alert("device-1")));

        shadowOf(list).clickMenuItem(R.id.watchlist_menu_edit);
        row(list, "Water Level > 5.0m").findViewById(R.id.watchlist_item_edit).performClick();
        fillDialog("6", 1);
        Host.waitFor(() -> alert("device-1").get("operator").asText().equals("<"), 30);
        assertEquals("410001 100 < 6.0", line(alert("device-1")));

        row(list, "Water Level < 6.0m").findViewById(R.id.watchlist_item_delete).performClick();
        Host.waitFor(() -> alert("device-1") == null, 30);
        assertEquals(1, UserDataService_.getInstance_(list).getSiteWatchList().get(0).getWatchList().size());
    }

    @Test
    public void anHttpErrorSetsItsFlagAndTheNextAlertRequestRetriesThatStep() {
        // The binding fails: BINDING_FAILED is set, and an alert request sends no alert.
        server.setFailing("register-binding-prod", 500);
        Activity disclaimer = launch(false);
        Host.runNextService();
        Host.waitFor(() -> prefs.contains("BINDING_FAILED"), 30);
        assertTrue(prefs.getBoolean("BINDING_FAILED", false));
        Activity list = watchlist(disclaimer, "410001", GreaterThan, SiteVariableType.WaterLevel);
        String add = list.getString(R.string.add_an_alert);
        click(list, add);
        fillDialog("5", 0);

        // The next launch binds a new identity; now the registration fails: REGISTER_FAILED.
        server.clearFailing();
        server.setFailing("register-device", 500);
        launch(false);
        Host.runNextService();
        Host.waitFor(() -> prefs.contains("REGISTER_FAILED"), 30);
        assertTrue(prefs.getBoolean("REGISTER_FAILED", false) && !prefs.getBoolean("BINDING_FAILED", true));
        String identity = prefs.getString("IDENTITY", null);

        // The next alert request registers the device instead of sending its alert; the one after sends it.
        server.clearFailing();
        click(list, add);
        fillDialog("6", 0);
        Host.waitFor(() -> !prefs.getBoolean("REGISTER_FAILED", true), 30);
        assertEquals("Success", server.devices().get(identity));
        assertEquals(0, server.count("update-alert"));
        click(list, add);
        fillDialog("7", 0);
        Host.waitFor(() -> alert(identity) != null, 30);
        assertEquals(7.0, alert(identity).get("value").asDouble(), 0);
    }

    /** Delivers an intent as Firebase does: to the service that the manifest names for its action. */
    private void deliver(String action, Intent intent) {
        intent.setAction(action).setPackage(app.getPackageName());
        app.startService(intent.setComponent(new ComponentName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name)));
        Host.runNextService();
    }

    @Test
    public void aLaunchAfterAFailedOneBindsRegistersAndSendsTheStoredWatches() {
        accept(launch(true), "410001", GreaterThan, SiteVariableType.WaterLevel, "410102", LessThan, SiteVariableType.PercentageEffectiveFullStorageVolume);
        // A device with watches that was never bound: a launch with no connection stores the failure.
        prefs.edit().remove("IDENTITY").commit();
        server.setFailing("register-binding-prod", 0);
        launch(false);
        Host.runNextService();
        Host.waitFor(() -> prefs.getBoolean("BINDING_FAILED", false), 30);
        // That launch, which looks for the result once a second, has seen it and stopped waiting.
        Host.runFor(1500);
        // The next launch makes an identity and binds it.
        server.clearFailing();
        assertTrue(launch(false) instanceof MainActivity_);
        Host.runNextService();
        // The watches' own inserts went to device-1; wait for the new identity's initial alerts.
        Host.waitFor(() -> server.alerts().containsKey(prefs.getString("IDENTITY", "")), 30);

        String identity = prefs.getString("IDENTITY", null);
        JsonNode binding = server.bindings().get(identity);
        assertEquals(FirebaseInstanceId.getInstance().getToken() + " fcm", binding.get("Address").asText() + " " + binding.get("BindingType").asText());
        assertEquals("Success", server.devices().get(identity));
        assertFalse(prefs.getBoolean("BINDING_FAILED", true) || prefs.getBoolean("REGISTER_FAILED", true));
        Map<Integer, JsonNode> sent = server.alerts().get(identity);
        assertEquals("410001 100 > 0.0", line(sent.get(1)));
        assertEquals("410102 448 < 0.0", line(sent.get(2)));
    }

    @Test
    public void aMessageMakesANotificationThatOpensTheSite() {
        launch(true);
        deliver("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("from", "twilio").putExtra("twi_title", "Watch triggered")
                .putExtra("twi_body", "Water Level > 3.0m").putExtra("siteid", "410001").putExtra("sitename", "MURRUMBIDGEE @ WAGGA WAGGA"));

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Watch triggered", shadowOf(shown).getContentTitle().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SiteOverviewActivity_.class.getName(), open.getComponent().getClassName());
        String overview = Host.describe(Host.open(open));
        assertTrue(overview, overview.contains("MURRUMBIDGEE @ WAGGA WAGGA\n  410001 "));
    }

    @Test
    public void aTokenRefreshRebindsWithTheNewToken() throws Exception {
        launch(false);
        Host.runNextService();
        Host.waitFor(() -> !server.devices().isEmpty(), 30);
        String identity = prefs.getString("IDENTITY", null);
        List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("BINDING_SUCCEEDED", false) + " " + intent.getStringExtra("BINDING_RESPONSE"));
            }
        }, new IntentFilter("BINDING_REGISTRATION"));

        // The same token again: nothing is sent.
        deliver("com.google.firebase.INSTANCE_ID_EVENT", new Intent());
        Host.runNextService();
        Host.waitFor(() -> results.size() == 1, 30);
        assertEquals("true Binding already registered", results.get(0));
        assertEquals(1, server.count("register-binding-prod"));

        // A new Firebase instance has a new token, which is bound to the same identity.
        Field instance = FirebaseInstanceId.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        deliver("com.google.firebase.INSTANCE_ID_EVENT", new Intent());
        Host.runNextService();
        Host.waitFor(() -> results.size() == 2, 30);
        assertEquals("true null", results.get(1));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.bindings().get(identity).get("Address").asText());
    }
}
