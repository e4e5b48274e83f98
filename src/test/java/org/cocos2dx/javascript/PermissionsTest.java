package org.cocos2dx.javascript;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The game shell's permissions, played as the game (AppActivity's public static methods) and its
 * widgets (JavaScriptInterface.callback) call them, with Android answering each request.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String GPS = LocationManager.GPS_PROVIDER;
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    private Application app;
    /**
     * Kept so tests can pause and resume the activity, as when returning from the settings screen.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private ShadowLocationManager locations;
    /**
     * Only the calendar instance is kept; the contacts instance only answers queries with its
     * fixed phone rows.
     */
    private Providers providers;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer(new HashMap<>());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppRun.stopServer();
    }

    /** Opens the game shell as LogoActivity does, and the game dismisses its loader. */
    @Before
    public void openGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location starts on with both providers enabled; locationSettingsResult turns them off
        // itself.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(GPS, true);
        locations.setProviderEnabled(NETWORK, true);
        // The same Providers class is registered for two authorities, so calendar and contacts
        // calls each get their own instance.
        providers = Robolectric.setupContentProvider(Providers.class, "com.android.calendar");
        Robolectric.setupContentProvider(Providers.class, "com.android.contacts");
        AppRun.installProviders();
        Intent intent = new Intent(app, AppActivity.class).putExtra("deeplink", "")
                .putExtra("lat", 77.12).putExtra("lng", 12.12);
        // setup() takes the activity through create, start and resume, as a real launch would.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        AppActivity.dismissLoader();
        AppRun.settle(200);
        // Clears the loader's scripts so assertGame only matches what the test triggers.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    @Test
    public void locationAskedByTheGame() throws Exception {
        // The location check returns a bare string, while the phone and calendar checks return it
        // wrapped in quotes.
        assertEquals("false", AppActivity.isLocationPermissionAvailable());
        AppActivity.askForLocationPermission("true");
        // A denial that still allows a rationale is reported as plain "false".
        assertEquals(128, answer(false, false).requestCode);
        assertGame("webViewInterface.valueForLocPerm(\"false\")");

        AppActivity.askForLocationPermission("true");
        // A denial for good shows a dialog; the test clicks its positive button before the game
        // gets "forceFalse".
        answer(false, true);
        proceed();
        assertGame("webViewInterface.valueForLocPerm(\"forceFalse\")");
        assertEquals("forceFalse", AppActivity.isLocationPermissionAvailable());

        // The last known location is set before the grant so the grant path has a location to
        // send.
        locations.setLastKnownLocation(GPS, fix(GPS, 12.97, 77.59));
        AppActivity.askForLocationPermission("true");
        answer(true, false);
        assertGame("webViewInterface.valueForLocPerm(\"true\")");
        // The arguments are latitude, longitude and accuracy 20.0 from the location helper; the
        // flag is true for this GPS reading and false for the network one in
        // locationAskedByAWidget.
        assertGame("webViewInterface.sendFineLocation(12.97,77.59,20.0,true,\"\")");
        // The latitude is stored in preferences as a string.
        assertEquals("12.97", pref("lat"));
        assertEquals("true", AppActivity.isLocationPermissionAvailable());
    }

    @Test
    public void locationAskedByAWidget() throws Exception {
        // Code 59 only checks the permission; code 60 asks for it.
        widget(59, null);
        // Only substrings of the JSON payload are matched, so its key order is not pinned.
        assertWidget("gkGetLocationPermission({", "\"isLocPermAvailable\":\"false\"");
        widget(60, null);
        answer(false, false);
        assertWidget("gkGetLocationPermission({", "\"isLocPermAvailable\":\"false\"");

        widget(60, null);
        answer(false, true);
        proceed();
        assertWidget("\"isLocPermAvailable\":\"forceFalse\"");

        widget(60, null);
        answer(true, false);
        // After the grant, the location comes as a live network update instead of a last known
        // reading.
        locations.simulateLocation(fix(NETWORK, 28.61, 77.2));
        AppRun.settle(100);
        assertWidget("\"isLocPermAvailable\":\"true\"", "\"lat\":28.61");
        assertGame("webViewInterface.sendFineLocation(28.61,77.2,20.0,false,\"\")");
    }

    /** With the permission granted and no fix stored yet, the game's check starts a GPS fetch. */
    @Test
    public void fetchGpsLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(GPS, fix(GPS, 19.07, 72.87));
        // With the permission already granted, the check itself starts the fetch, and the location
        // arrives after the settle.
        assertEquals("true", AppActivity.isLocationPermissionAvailable());
        AppRun.settle(100);
        assertGame("webViewInterface.sendFineLocation(19.07,72.87,20.0,true,\"\")");
        assertEquals("19.07", pref("lat"));
        assertEquals("72.87", pref(Constants.LOCATION_LONGITUDE));
    }

    /** Location off: the settings open; back from them with location on, the fix reaches the widget. */
    @Test
    public void locationSettingsResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers off, so code 60 opens the location source settings for a result instead
        // of asking for a location.
        locations.setProviderEnabled(GPS, false);
        locations.setProviderEnabled(NETWORK, false);
        widget(60, null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(AppActivity.REQUEST_CHECK_SETTINGS, settings.requestCode);

        locations.setProviderEnabled(GPS, true);
        // The result is RESULT_CANCELED, but GPS has been turned back on before it arrives, and
        // the test still expects the location to reach the widget.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        locations.simulateLocation(fix(GPS, 22.57, 88.36));
        AppRun.settle(100);
        assertWidget("\"isLocPermAvailable\":\"true\"", "\"lat\":22.57");
    }

    @Test
    public void phone() throws Exception {
        assertEquals("\"false\"", AppActivity.isPhonePermissionAvailable());
        AppActivity.askForPhonePermission("true");
        assertEquals(129, answer(false, false).requestCode);
        assertGame("webViewInterface.valueForPhonePerm(\"false\")");
        AppActivity.askForPhonePermission("true");
        answer(false, true);
        proceed();
        assertGame("webViewInterface.valueForPhonePerm(\"forceFalse\")");
        assertEquals("\"forceFalse\"", AppActivity.isPhonePermissionAvailable());

        // A device id and an Android id are set so that the grant path has values to store as
        // headers.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        AppActivity.askForPhonePermission("true");
        answer(true, false);
        // A longer settle than elsewhere, so the ids are stored before they are checked.
        AppRun.settle(1500);
        assertGame("webViewInterface.valueForPhonePerm(\"true\")");
        assertEquals("356938035643809", pref(Constants.HEADER_IMEI));
        assertEquals("a1b2c3d4e5f6", pref(Constants.HEADER_ANDROID_ID));

        // Code 64 reports the phone permission to the widget.
        widget(64, null);
        assertWidget("gkGetPhonePermission(\"true\")");
    }

    @Test
    public void calendar() throws Exception {
        assertEquals("\"false\"", AppActivity.isCalendarPermAvailable());
        AppActivity.askForCalendarPermission();
        assertEquals(130, answer(false, false).requestCode);
        assertGame("webViewInterface.valueForCalendarPerm(\"false\")");
        AppActivity.askForCalendarPermission();
        answer(false, true);
        // Unlike location and phone, the calendar's "forceFalse" arrives without clicking a
        // dialog.
        assertGame("webViewInterface.valueForCalendarPerm(\"forceFalse\")");
        assertEquals("\"forceFalse\"", AppActivity.isCalendarPermAvailable());
        AppActivity.askForCalendarPermission();
        answer(true, false);
        assertGame("webViewInterface.valueForCalendarPerm(\"true\")");

        // The time is in milliseconds; the event ends 300000 ms (five minutes) later, at
        // 1700000300000.
        AppActivity.pushAppointmentsToCalender("Sunday Special", "Win big.", "1700000000000", "t1", "join");
        ContentValues event = providers.rows.get("events").get(0);
        // The shell wraps the name it is given in a fixed prefix and suffix.
        assertEquals("CClub Sunday Special Tourny", event.getAsString("title"));
        assertEquals(1700000300000L, (long) event.getAsLong("dtend"));
        ContentValues reminder = providers.rows.get("reminders").get(0);
        // Providers.insert gives both the first event and the first reminder the id 40 (40 + 0 +
        // 0), and the reminder must point at the event's id.
        assertEquals(event.getAsLong("_id"), reminder.getAsLong("event_id"));
        assertEquals(5, (int) reminder.getAsInteger("minutes"));
        assertGame("webViewInterface.showEventCreatedStrip(\"Calendar Event Created! You will be notified before tournament starts\")");

        AppActivity.removeEventFromCalendar("t1");
        // Removing by tournament id deletes the event; Providers.delete matches the id at the end
        // of the URI.
        assertTrue(providers.rows.get("events").isEmpty());
    }

    @Test
    public void calendarFromAWidget() throws Exception {
        String join = "{\"permissionCount\":0,\"action\":\"join\",\"tournamentId\":\"t9\","
                + "\"tournamentName\":\"Daily\",\"description\":\"d\",\"time\":\"1700000000000\"}";
        // Code 71 with "join" asks for the calendar permission when it is missing.
        widget(71, join);
        assertEquals(130, answer(false, false).requestCode);
        assertWidget("gkCalendarPermissionCallback(\"false\")");
        widget(71, join);
        answer(true, false);
        // The grant is reported as "true"; only the next join, with the permission already held,
        // creates the event.
        assertWidget("gkCalendarPermissionCallback(\"true\")");
        widget(71, join);
        assertWidget("gkCalendarPermissionCallback(\"eventCreated\")");
        assertEquals(1, providers.rows.get("events").size());
        widget(71, "{\"permissionCount\":0,\"action\":\"withdraw\",\"tournamentId\":\"t9\"}");
        assertTrue(providers.rows.get("events").isEmpty());
        // Action "register" changes the strip text to the registration wording.
        AppActivity.pushAppointmentsToCalender("Weekly", "w", "1700000000000", "t10", "register");
        assertGame("webViewInterface.showEventCreatedStrip(\"Calendar Event Created! You will be notified before tournament registration starts\")");

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // The last answer was a grant, which cleared the rationale; with the permission now denied
        // and no rationale, the shell reports "forceFalse" without asking.
        widget(71, join);
        assertWidget("gkCalendarPermissionCallback(\"forceFalse\")");
    }

    @Test
    public void cameraAndStorageForAWidget() throws Exception {
        widget(56, null);
        assertWidget("gkGetCameraPermission(\"false\")");
        // Code 57 asks for camera and storage together in a single request.
        widget(57, null);
        ShadowActivity.PermissionsRequest request = answer(false, true);
        assertEquals(124, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Even a denial for good is reported as "false" the first time; only the second one gives
        // "forceFalse".
        assertWidget("gkGetCameraPermission(\"false\")");
        widget(57, null);
        answer(false, true);
        assertWidget("gkGetCameraPermission(\"forceFalse\")");
        widget(56, null);
        assertWidget("gkGetCameraPermission(\"forceFalse\")");
        widget(57, null);
        answer(true, false);
        assertWidget("gkGetCameraPermission(\"true\")");
        widget(56, null);
        assertWidget("gkGetCameraPermission(\"true\")");
    }

    @Test
    public void contacts() throws Exception {
        // Before any request, with no grant and no rationale, the contacts check already reports
        // "forceFalse".
        widget(43, null);
        assertWidget("gkGetContactPermission(\"forceFalse\")");
        widget(44, null);
        assertEquals(123, answer(false, false).requestCode);
        assertWidget("gkGetContactPermission(\"false\")");
        widget(44, null);
        answer(true, false);
        assertWidget("gkGetContactPermission(\"true\")");
        widget(43, null);
        assertWidget("gkGetContactPermission(\"true\")");
        widget(45, null);
        // Numbers are reduced to digits ("+91 98765-43210" becomes "919876543210"), the second
        // name loses its trailing period, and the row with no number is left out.
        assertWidget("gkSaveContacts('{\"919876543210\":\"Asha Rao\",\"0801234\":\"Ravi K\"}')");

        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        widget(44, null);
        answer(false, true);
        assertWidget("gkGetContactPermission(\"forceFalse\")");
        widget(44, null);
        // After a denial for good, asking again opens the app's details settings instead of
        // requesting.
        assertSettingsOpened();
    }

    @Test
    public void storageForJoiningGames() throws Exception {
        // Each join kind uses its own request code: 125 for a new game, 126 for an existing game,
        // 127 for a tournament.
        AppActivity.checkPermissionAndJoinGame("joinNewGame");
        assertEquals(125, answer(false, false).requestCode);
        // The second argument stays "true" after a plain denial or a grant; it is "false" after
        // the denial for good below.
        assertGame("HomeScreen.joinSavedGame(\"false\",\"true\",\"newGame\")");
        AppActivity.checkPermissionAndJoinGame("joinTournament");
        assertEquals(127, answer(true, false).requestCode);
        assertGame("HomeScreen.joinSavedGame(\"true\",\"true\",\"tournament\")");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set only so that the first checkPermissionAndJoinExistingGame call asks; answer then
        // clears the rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        AppActivity.checkPermissionAndJoinExistingGame();
        assertEquals(126, answer(false, true).requestCode);
        assertGame("HomeScreen.joinSavedGame(\"false\",\"false\",\"existingGame\")");

        AppActivity.checkPermissionAndJoinGame("joinTournament");
        // Denied with no rationale, the join opens the settings instead of asking.
        assertSettingsOpened();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returning to the activity with storage now granted sends both the permission and the
        // saved-join scripts to the game.
        controller.pause().resume();
        assertGame("HomeScreen.setStoragePermission(\"true\")");
        assertGame("HomeScreen.setSavedJoinGame()");

        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        AppActivity.checkPermissionAndJoinGame("joinNewGame");
        AppActivity.checkPermissionAndJoinGame("joinExistingGame");
        AppActivity.checkPermissionAndJoinGame("joinTournament");
        AppActivity.checkPermissionAndJoinExistingGame();
        // With the permission held, nothing is requested and each call answers at once, in call
        // order; the existing-game call uses the two-argument form.
        assertEquals(Arrays.asList("HomeScreen.joinSavedGame(\"true\",\"true\",\"newGame\")",
                "HomeScreen.joinSavedGame(\"true\",\"true\",\"existingGame\")", "HomeScreen.joinSavedGame(\"true\",\"true\",\"tournament\")",
                "HomeScreen.joinSavedGame(\"true\",\"true\")"), Cocos2dxJavascriptJavaBridge.evaluated());
    }

    /** The game, then a widget, open the app's settings; back with location allowed, the fix goes to the asker. */
    @Test
    public void openPhoneSettings() throws Exception {
        AppActivity.openPhoneSettings();
        assertSettingsOpened();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(GPS, fix(GPS, 13.08, 80.27));
        // Coming back from the settings with location granted sends the grant and the location to
        // the game, which asked last.
        controller.pause().resume();
        AppRun.settle(100);
        assertGame("webViewInterface.valueForLocPerm(\"true\")");
        assertGame("webViewInterface.sendFineLocation(13.08,80.27,20.0,true,\"\")");

        // Removing the stored latitude means the widget round starts with no saved location.
        SharedPreferenceUtil.removeKey(app, "lat");
        // Code 47 shows a dialog with the given message; its positive button opens the settings.
        widget(47, "{\"message\":\"Allow location\"}");
        proceed();
        assertSettingsOpened();
        controller.pause().resume();
        AppRun.settle(100);
        assertWidget("gkGetLocationPermission({", "\"lat\":13.08");
    }

    // --- Android's side ---

    /**
     * Answers the last permission request as Android would: grants or denies all it asked for;
     * a denial "for good" leaves no rationale to show.
     */
    private ShadowActivity.PermissionsRequest answer(boolean grant, boolean forGood) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // All results are the same, because the whole request is granted or denied at once.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PERMISSION_GRANTED : PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            if (grant) {
                shadowOf(app).grantPermissions(permission);
            } else {
                shadowOf(app).denyPermissions(permission);
            }
            // A rationale can be shown only after a plain denial; a grant or a denial for good
            // clears it.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !grant && !forGood);
        }
        // The result is delivered to the activity directly, then the settle lets whatever it
        // starts finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppRun.settle(100);
        return request;
    }

    private static void proceed() throws Exception {
        // Clicks the positive button of the most recent dialog, the one shown after a denial for
        // good.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
    }

    private void widget(int code, String data) throws Exception {
        // Uses the activity's own JSInterface field, then settles so that asynchronous answers
        // arrive.
        activity.JSInterface.callback(code, data);
        AppRun.settle(100);
    }

    /**
     * The accuracy of 20 is what appears as 20.0 in the sendFineLocation scripts.
     */
    private static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private String pref(String key) {
        return SharedPreferenceUtil.getValueForKey(app, key);
    }

    private void assertSettingsOpened() {
        // Takes the next started activity from the queue, so repeated calls check successive
        // launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    private static void assertGame(String script) {
        // Matches any script recorded since the last clear, not just the latest one.
        List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated();
        assertTrue(script + " not in " + scripts, scripts.contains(script));
    }

    private static void assertWidget(String... parts) {
        // Only the latest web view script is checked, and a null script fails the check instead of
        // throwing.
        String js = shadowOf(AppActivity.webView).getLastEvaluatedJavascript();
        for (String part : parts) {
            assertTrue(part + " not in " + js, js != null && js.contains(part));
        }
    }

    /** The phone's calendar and contacts: rows kept per table, as the providers would. */
    public static class Providers extends ContentProvider {
        /**
         * Only "events" and "reminders" exist as tables, so inserting into any other table would
         * find no list.
         */
        final HashMap<String, List<ContentValues>> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            rows.put("events", new ArrayList<>());
            rows.put("reminders", new ArrayList<>());
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment picks the table.
            String table = uri.getPathSegments().get(0);
            if (table.equals("calendars")) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // One calendar with id 3; the row has five values, so the projection the shell
                // asks for must have five columns.
                cursor.addRow(new Object[]{3L, "me@example.com", "Me", "me@example.com", "1"});
                return cursor;
            }
            if (table.equals("events")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
                for (ContentValues event : rows.get("events")) {
                    // Returns only the event whose id ends the URI, so a lookup for a removed
                    // event comes back empty.
                    if (event.getAsLong("_id") == ContentUris.parseId(uri)) {
                        cursor.addRow(new Object[]{event.getAsLong("_id"), event.getAsString("title")});
                    }
                }
                return cursor;
            }
            // Every other table answers with the same three phone rows, including one with no
            // number.
            MatrixCursor phones = new MatrixCursor(new String[]{"display_name", "data1"});
            phones.addRow(new Object[]{"Asha Rao", "+91 98765-43210"});
            phones.addRow(new Object[]{"Ravi K.", "080 1234"});
            phones.addRow(new Object[]{"No Number", null});
            return phones;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = rows.get(uri.getPathSegments().get(0));
            ContentValues row = new ContentValues(values);
            // Ids count rows in both tables: the first event and the first reminder both get 40,
            // and a second event after them gets 42.
            row.put("_id", 40L + table.size() + rows.get("reminders").size());
            table.add(row);
            return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Always deletes from "events", whatever table the URI names, and reports 1 only when
            // a row was removed.
            return rows.get("events").removeIf(e -> e.getAsLong("_id") == ContentUris.parseId(uri)) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
