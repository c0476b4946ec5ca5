package com.jallenix.easyqthlocator;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jallenix.easyqthlocator.elevation.GetElevationTask;
import com.jallenix.easyqthlocator.standin.AwsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLocationManager.RoboLocationRequest;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Starts MainActivity from the launcher entry of the manifest, as Android does, and feeds it fixes
 * through the LocationManager. Fixes lie off the locator's band edges.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final TimeZone defaultZone = TimeZone.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() {
        // GP_IN is static, so its value carries over from one test to the next unless it is reset;
        // each test therefore starts with it at "0".
        MainActivity.GP_IN = "0";
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault changes the zone for the whole JVM, so the zone set by one test
        // would otherwise leak into later tests.
        TimeZone.setDefault(defaultZone);
    }

    private MainActivity start(boolean granted) {
        // Without the grant, the activity finds the permission missing, which is the path that
        // withoutPermissionAsksForItAndDoesNotListen checks.
        if (granted) {
            shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION);
        }
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Fails if the manifest's launcher entry no longer names MainActivity, so every test also
        // checks how Android would start the app.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so listeners registered in onResume are
        // already in place when this returns.
        return activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
    }

    private void fix(String provider, double latitude, double longitude, double altitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        // Time and elapsed-realtime stamps make the fix look current rather than empty or stale.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations().simulateLocation(location);
        // Fixes reach the listener at least 10 s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Runs the main looper until every elevation lookup started so far has delivered its result. */
    private void awaitElevationLookups() throws InterruptedException {
        // A one-element array, because the anonymous task can only capture effectively final
        // locals but still has to set the flag.
        boolean[] done = {false};
        // execute() queues on AsyncTask's serial executor, so this empty task's onPostExecute
        // comes after that of every task executed before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                done[0] = true;
            }
        }.execute();
        // onPostExecute is posted to the main looper, which Robolectric runs only when idled, so
        // the loop idles it every 10 ms until the flag is set or 30 s of wall time pass.
        for (long end = System.currentTimeMillis() + 30000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    @Test
    public void startShowsLocalAndUtcDateAndTime() {
        // Kolkata is UTC+5:30, so the local and UTC fields differ by a half hour as well as whole
        // hours, and a zone offset that is ignored or applied wrongly shows up.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Date now = new Date();
        start(false);

        SimpleDateFormat local = new SimpleDateFormat("dd MMM yyyy HH:mm");
        SimpleDateFormat utc = new SimpleDateFormat("dd MMM yyyy HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String shownLocal = text(R.id.tvDate) + " " + text(R.id.tvTime);
        String shownUtc = text(R.id.tvDateU) + " " + text(R.id.tvTimeU);
        // Either minute is accepted, because the clock may pass a minute boundary between taking
        // now and checking the fields.
        assertTrue(shownLocal, shownLocal.equals(local.format(now)) || shownLocal.equals(local.format(new Date())));
        assertTrue(shownUtc, shownUtc.equals(utc.format(now)) || shownUtc.equals(utc.format(new Date())));
    }

    @Test
    public void withoutPermissionAsksForItAndDoesNotListen() {
        start(false);

        // The first permission requested must be fine location.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withPermissionListensToGpsAndNetworkUntilPaused() {
        start(true);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            List<RoboLocationRequest> requests = locations().getLegacyLocationRequests(provider);
            assertEquals(provider, 1, requests.size());
            // Each of the two providers gets exactly one request, asking for updates every 10000
            // ms or 5 m; fix idles 10 s so that this interval lets each fix through.
            assertEquals(10000, requests.get(0).getIntervalMillis());
            assertEquals(5f, requests.get(0).getMinUpdateDistanceMeters(), 0f);
        }
        activity.onPause();
        // onPause must remove both listeners, or updates would keep arriving while the activity is
        // in the background.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsFixShowsLocator() {
        start(true);
        fix(LocationManager.GPS_PROVIDER, 52.52, 13.41, 0);

        // Maidenhead for 52.52 N, 13.41 E: (13.41+180)/20 = 9.67 gives J, (52.52+90)/10 = 14.25
        // gives O, 13.41/2 remainder 6.705 gives 6, 2.52 gives 2, 1.41×12 = 16.9 gives Q, 0.52×24
        // = 12.5 gives M.
        assertEquals("JO62QM", text(R.id.tvLoc));
        assertEquals(View.INVISIBLE, visibility(R.id.progressBar));
    }

    @Test
    public void gpsFixShowsDegreesMinutesSeconds() {
        start(true);
        fix(LocationManager.GPS_PROVIDER, 52.52, 13.41, 0);

        // 0.52° is 31.2′, so 31′, and the remaining 0.2′ is 12″; 0.41° is 24.6′, so 24′, and 0.6′
        // is 36″.
        assertEquals("Latitude     52° 31' 12\" N", text(R.id.tvLati));
        assertEquals("Longitude  13° 24' 36\" E", text(R.id.tvLong));
    }

    @Test
    public void networkFixInSouthAndWestHemispheres() {
        start(true);
        fix(LocationManager.NETWORK_PROVIDER, -22.91, -43.17, 0);

        // (−43.17+180)/20 = 6.84 gives G, (−22.91+90)/10 = 6.71 gives G, then 8 and 7, 0.83×12 =
        // 9.96 gives J, 0.09×24 = 2.16 gives C; negative coordinates are shown unsigned, with S
        // and W.
        assertEquals("GG87JC", text(R.id.tvLoc));
        assertEquals("Latitude     22° 54' 36\" S", text(R.id.tvLati));
        assertEquals("Longitude  43° 10' 12\" W", text(R.id.tvLong));
    }

    @Test
    public void fixFromAnotherProviderChangesNothing() {
        start(true);
        int offIcon = visibility(R.id.imGpsOff);
        Location passive = new Location(LocationManager.PASSIVE_PROVIDER);
        passive.setLatitude(52.52);
        passive.setLongitude(13.41);
        // Calling the listener directly skips the shadow's routing by provider, so only the
        // activity's own check of the provider can ignore this passive fix.
        locations().getLocationUpdateListeners().get(0).onLocationChanged(passive);

        assertEquals("", text(R.id.tvLoc));
        assertEquals("", text(R.id.tvLati));
        assertEquals(offIcon, visibility(R.id.imGpsOff));
    }

    @Test
    public void altitudeShownLess33MetresAndZeroLeavesIt() throws InterruptedException {
        start(true);
        fix(LocationManager.GPS_PROVIDER, 52.52, 13.41, 0);
        // An altitude of 0 leaves the field empty.
        assertEquals("", text(R.id.tvAltd));

        fix(LocationManager.GPS_PROVIDER, 52.53, 13.42, 100);
        // 100 − 33 = 67 m, and 67 × 3.28084 ≈ 219.8, which the expected text shows as 219 ft.
        assertEquals("Altitude      67 m (219 ft)", text(R.id.tvAltd));
        // Without the stand-in the elevation lookup fails, and the altitude stays.
        awaitElevationLookups();
        assertEquals("Altitude      67 m (219 ft)", text(R.id.tvAltd));
    }

    @Test
    public void fixShowsElevationFromTheRemoteFunction() throws Exception {
        AwsStandIn standIn = AwsStandIn.start();
        try {
            start(true);
            fix(LocationManager.GPS_PROVIDER, 31.51, 35.49, 100);
            awaitElevationLookups();

            assertEquals("Elevation -430m (-1410ft)", text(R.id.tvAltd));

            // Without a location there is nothing to look up, and the result is null.
            Double[] result = {0.0};
            // The result starts at 0.0 rather than null, so assertNull passes only if the callback
            // really ran and delivered null.
            GetElevationTask.run(application, null, elevation -> result[0] = elevation);
            awaitElevationLookups();
            assertNull(result[0]);
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void providerOffAndOnSwitchStatesAndButtonOpensSettings() {
        start(true);
        // The change of provider state reaches the activity through a posted message, so the
        // looper must be idled before the views change.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.imGpsOff));
        assertEquals(View.INVISIBLE, visibility(R.id.imGps));
        assertEquals(View.VISIBLE, visibility(R.id.btnLocationSettings));

        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, visibility(R.id.imGpsOff));
        assertEquals(View.VISIBLE, visibility(R.id.imGps));
        // Turning the provider back on shows the progress bar again until the next fix arrives.
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        assertEquals(View.INVISIBLE, visibility(R.id.btnLocationSettings));

        activity.findViewById(R.id.btnLocationSettings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noticeShownInListedFieldsAndSquaresOnly() {
        start(true);
        fix(LocationManager.GPS_PROVIDER, 52.52, 13.41, 0);
        // JO62, the square of 52.52 N 13.41 E, gets no notice, while 53.43 N 14.55 E falls in JO73
        // and gets one.
        assertEquals(View.INVISIBLE, visibility(R.id.text));

        fix(LocationManager.GPS_PROVIDER, 53.43, 14.55, 0);
        assertEquals("JO73", text(R.id.tvLoc).substring(0, 4));
        assertEquals(View.VISIBLE, visibility(R.id.text));
    }

    @Test
    public void tappingNoticeOpensStoreAndHidesItAfterRestart() {
        start(true);
        fix(LocationManager.GPS_PROVIDER, 40.71, -74.01, 0);
        assertEquals(View.VISIBLE, visibility(R.id.text));
        assertTrue(text(R.id.text).startsWith("Grid Square app"));

        activity.findViewById(R.id.text).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("com.jallenix.gridzone", store.getData().getQueryParameter("id"));
        // The click stores "1" under gPlay in the Myind preferences, which outlive the activity.
        assertEquals("1", application.getSharedPreferences("Myind", Context.MODE_PRIVATE).getString("gPlay", null));

        // Resetting the static field leaves the stored preference as the only thing that can hide
        // the notice after the restart.
        MainActivity.GP_IN = "0";
        start(true);
        fix(LocationManager.GPS_PROVIDER, 40.72, -74.02, 0);
        assertEquals(View.INVISIBLE, visibility(R.id.text));
    }
}
