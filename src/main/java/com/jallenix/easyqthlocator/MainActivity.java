/*
 * Shows the device's position as degrees, minutes and seconds, as a six-character Maidenhead grid
 * locator and as an altitude or elevation figure, along with the local and UTC date and time.
 * onCreate binds the views, writes the date and time once and asks for fine location permission.
 * onResume registers the locationListener field with the gps and network providers and reloads the
 * saved GP_IN flag; onPause unregisters the listener. Each fix goes through showLocation, which
 * sets the status icons, fills the coordinate and locator views, starts an elevation lookup
 * answered in updateElevation(Double), and uses GP_IN to decide whether the promotional text
 * shows.
 */
package com.jallenix.easyqthlocator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jallenix.easyqthlocator.elevation.GetElevationTask;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Implements LocationListener itself, but the listener that onResume registers with
 * LocationManager is the locationListener field, so fixes reach the screen only through that
 * field's callbacks.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

    /**
     * Static, so the value outlives this activity instance. Set to "1" after the store link is
     * tapped, which hides the text shown by tvGridSquareAd. It is reloaded from preferences on each
     * resume once permission is granted.
     */
    public static String GP_IN = "0";
    /**
     * Key under which GP_IN is stored in the "Myind" preferences file; saveData writes it and
     * loadData reads it back.
     */
    public static String MARKET = "gPlay";
    /**
     * Reassigned on every loadData and saveData call rather than once in onCreate.
     */
    SharedPreferences mMarket;

    private static final String TAG = "myLogs";
    /**
     * Request code passed to requestPermissions in onCreate; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;

    /**
     * Latest fix given to showLocation or to the activity's own onLocationChanged. It may be null,
     * and updateElevation() does nothing while it is.
     */
    private Location lastLocation;
    /**
     * Last non-null value accepted by updateElevation(Double); this class only writes it.
     */
    private Double lastElevation;

    /**
     * imGps and imGpsOff work as a pair: apart from onCreate hiding both, each state change shows
     * one and hides the other, together with progressBar and btnLocationSettings.
     */
    ImageView imGps;
    ImageView imGpsOff;
    Button btnLocationSettings;

    TextView tvLoc;
    TextView tvLong;
    TextView tvLati;
    TextView tvAltd;
    TextView tvDate;
    TextView tvDateU;
    TextView tvTime;
    TextView tvTimeU;

    /**
     * Assigned only inside showLocation, so it stays null until the first fix from the gps or
     * network provider is drawn.
     */
    TextView tvGridSquareAd;
    TextView tvNotice;
    TextView tvNotice2;
    ProgressBar progressBar;

    /**
     * Obtained in onCreate; onResume and onPause depend on it being set, which holds because
     * onCreate always runs before them.
     */
    private LocationManager locationManager;

    /**
     * Listener that onResume registers with both providers and onPause removes. It sends every fix
     * to showLocation and every provider on or off change to the status views.
     */
    private LocationListener locationListener = new LocationListener() {
        // The location may be null. showLocation still stores it before returning, so a null here
        // clears lastLocation.
        public void onLocationChanged(@Nullable Location location) {
            showLocation(location);
            Log.d(TAG, "15");
        }

        // Switches the screen to the off state: GPS-off icon and settings button shown, spinner
        // and notice hidden. Either provider being disabled does this, even while the other one
        // still delivers fixes.
        public void onProviderDisabled(String provider) {
            checkEnabled();
        }

        public void onProviderEnabled(String provider) {

            // checkEnabled sets the off state first, and the four lines after it flip the screen
            // to searching. tvNotice stays hidden, because checkEnabled hides it and none of the
            // following lines shows it again.
            checkEnabled();
            imGpsOff.setVisibility(View.INVISIBLE);
            imGps.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            btnLocationSettings.setVisibility(View.INVISIBLE);

            Log.d(TAG, "16");

            try {
                if (ActivityCompat.checkSelfPermission((Context) locationListener, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                ActivityCompat.checkSelfPermission((Context) locationListener, Manifest.permission.ACCESS_FINE_LOCATION);
            } catch (Exception e) {

            }

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * The date and time strings are formatted once here and never refreshed, so they show when the
     * activity was created. The visibility calls and checkEnabled set an initial off state, which
     * onResume replaces with the searching state straight after. If fine location is not granted,
     * the system dialog is requested; location updates are registered in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls, which find nothing until the layout is set.
        setContentView(R.layout.main);

        tvLoc = findViewById(R.id.tvLoc);
        tvLong = findViewById(R.id.tvLong);
        tvLati = findViewById(R.id.tvLati);
        tvAltd = findViewById(R.id.tvAltd);
        tvDate = findViewById(R.id.tvDate);
        tvDateU = findViewById(R.id.tvDateU);
        tvTime = findViewById(R.id.tvTime);
        tvTimeU = findViewById(R.id.tvTimeU);
        tvNotice = findViewById(R.id.tvNotice);
        imGps = findViewById(R.id.imGps);
        imGpsOff = findViewById(R.id.imGpsOff);
        btnLocationSettings = findViewById(R.id.btnLocationSettings);


        // These formatters use the device's default locale and time zone, so "dd MMM yyyy" gives a
        // localized month abbreviation. java.sql.Date is accepted because it extends
        // java.util.Date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String sDate = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
        tvDate.setText(sDate);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String sTime = timeFormat.format(new java.sql.Date(System.currentTimeMillis()));
        tvTime.setText(sTime);

        // Same pattern as local time but pinned to UTC. In a zone two hours ahead of UTC, 23:30
        // local shows 21:30, and at 01:00 local the UTC date below is the previous day.
        SimpleDateFormat timeFormatU = new SimpleDateFormat("HH:mm");
        timeFormatU.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sTimeU = timeFormatU.format(new java.sql.Date(System.currentTimeMillis()));
        tvTimeU.setText(sTimeU);

        SimpleDateFormat dateFormatU = new SimpleDateFormat("dd MMM yyyy");
        dateFormatU.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sDateU = dateFormatU.format(new java.sql.Date(System.currentTimeMillis()));
        tvDateU.setText(sDateU);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        tvNotice.setVisibility(View.INVISIBLE);
        imGps.setVisibility(View.INVISIBLE);
        imGpsOff.setVisibility(View.INVISIBLE);
        btnLocationSettings.setVisibility(View.INVISIBLE);

        // Shows the off state; onResume, which follows onCreate, overrides it with the searching
        // state.
        checkEnabled();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Asks only when permission is missing. The activity is paused behind the permission
        // dialog, and the next onResume registers the listener once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "3");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Nothing is done on a grant because onResume runs again after the dialog closes, checks the
     * permission and registers the listener. A denial leaves the screen in the searching state
     * with no updates arriving.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "8");
        // The searching state is shown before the permission check, so it appears even when
        // permission is missing and no fixes will come.
        imGpsOff.setVisibility(View.INVISIBLE);
        imGps.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tvNotice.setVisibility(View.VISIBLE);
        btnLocationSettings.setVisibility(View.INVISIBLE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            Log.d(TAG, "9");
            return;
        }
        Log.d(TAG, "10");
        // Both providers feed the same listener with a minimum interval of 10 000 ms and a minimum
        // distance of 5 m. A network fix can therefore replace a GPS fix on screen and the
        // reverse; the newest callback wins whatever its accuracy.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 5, locationListener);
        Log.d(TAG, "12");

        // Replaces GP_IN with the stored string, or with "" when nothing has been stored. Without
        // permission this is skipped and GP_IN keeps its value in memory, "0" in a fresh process.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "13");
        // If permission was revoked while the activity ran, this returns before removeUpdates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Log.d(TAG, "14");
        // One call removes both provider registrations because both were made with the same
        // listener object.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Starts an elevation lookup for lastLocation through GetElevationTask using the application
     * context. The callback's value goes to updateElevation(Double) through runOnUiThread, so
     * tvAltd is only touched on the main thread. With no stored fix it returns at once.
     */
    private void updateElevation() {
        if (lastLocation == null) {
            return;
        }

        GetElevationTask.run(getApplicationContext(), lastLocation, new GetElevationTask.Callback() {
            @Override
            public void onElevationAvailable(final Double elevation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateElevation(elevation);
                    }
                });
            }
        });
    }

    /**
     * A null elevation leaves tvAltd as it is. Otherwise metres are converted to feet with
     * 3.2808399 and both are truncated toward zero: 100.7 gives "100m" and 100.7 × 3.2808399 ≈
     * 330.38 gives "330ft", after the elevation label.
     */
    protected void updateElevation(final Double elevation) {
        if (elevation == null) {
            return;
        }

        lastElevation = elevation;

        double altitude = elevation * 3.2808399;
        String sAltitudeM = String.valueOf ((int)(double)elevation);
        String sAltitudeF = String.valueOf ((int)altitude);

        tvAltd.setText(getString(R.string.elevation) + " " + sAltitudeM + "m (" + sAltitudeF + "ft)");
    }

    /**
     * Stores the fix and requests elevation before the null and provider checks, so ignored fixes
     * still update lastLocation. Only gps and network fixes are drawn. A drawn fix fills latitude,
     * longitude, altitude and the six-character locator, and sets the visibility of the
     * promotional text.
     */
    private void showLocation(@Nullable Location location) {
        lastLocation = location;
        updateElevation();

        Log.d(TAG, "96");
        if (location == null)
            return;
        Log.d(TAG, "97");
        // The non-short-circuit | evaluates both equals calls, with the same result as ||.
        if ((location.getProvider().equals(LocationManager.GPS_PROVIDER))
                | (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))) {

            // A drawn fix ends the searching state: spinner and notice hidden, GPS icon shown.
            progressBar.setVisibility(View.INVISIBLE);
            imGps.setVisibility(View.VISIBLE);
            imGpsOff.setVisibility(View.INVISIBLE);
            btnLocationSettings.setVisibility(View.INVISIBLE);
            tvNotice.setVisibility(View.INVISIBLE);

            Log.d(TAG, "98");

            double GPS_Lat = location.getLatitude();
            double GPS_Long = location.getLongitude();
            double GPS_Alt = location.getAltitude();

            Log.d(TAG, "100");

            String sGPS_Long_EW = "0";
            String sGPS_Long = "0";

            String sGPS_Lat_NS = "0";
            String sGPS_Lat = "0";

            // A coordinate of exactly 0.0 is labelled E here and N below.
            if (GPS_Long >= 0.0) {
                sGPS_Long_EW = "E";
            } else {
                sGPS_Long_EW = "W";
            }

            if (GPS_Lat >= 0.0) {
                sGPS_Lat_NS = "N";
            } else {
                sGPS_Lat_NS = "S";
            }

            Log.d(TAG, "101");
            sGPS_Lat = String.valueOf(
                    location.getLatitude());
            Log.d(TAG, sGPS_Lat);
            int iGPS_Lat_Degree = 0;
            // Degrees, minutes and seconds are each truncated, not rounded. 52.52 gives 52°, then
            // 0.52 × 60 = 31.2 gives 31', then 0.2 × 60 = 12 gives 12", shown with N. Because of
            // truncation, 59.9 seconds shows as 59.
            double dGPS_Lat_Abs = GPS_Lat;
            if (GPS_Lat < 0.0) {
                dGPS_Lat_Abs = GPS_Lat * (-1.0);
            }
            iGPS_Lat_Degree = (int) dGPS_Lat_Abs;
            String sGPS_Lat_Degree = String.valueOf(iGPS_Lat_Degree);
            double dGPS_Lat_Minutes = ((dGPS_Lat_Abs - iGPS_Lat_Degree)*60.0);   // Calculate Minutes
            int iGPS_Lat_Minutes = (int)dGPS_Lat_Minutes;
            String sGPS_Lat_Minutes = String.valueOf(iGPS_Lat_Minutes);

            double dGPS_Lat_Seconds = (dGPS_Lat_Minutes-iGPS_Lat_Minutes)*60.0;   // Calculate Seconds
            int iGPS_Lat_Seconds = (int)dGPS_Lat_Seconds;                      // Convert Double to Integer
            String sGPS_Lat_Seconds = String.valueOf(iGPS_Lat_Seconds);
            Log.d(TAG, sGPS_Lat);

            // The absolute value is printed with the hemisphere letter, so -33.5 shows as 33° 30'
            // 0" S.
            tvLati.setText (getString(R.string.latitude) + "     " + sGPS_Lat_Degree + "°" + " " + sGPS_Lat_Minutes + "'" + " " + sGPS_Lat_Seconds + "\"" + " " + sGPS_Lat_NS);

            Log.d(TAG, "102");

            sGPS_Long = String.valueOf(
                    location.getLongitude());

            // Same steps as latitude: 13.4 gives 13°, 0.4 × 60 = 24', no seconds, shown as 13° 24'
            // 0" E.
            int iGPS_Long_Degree = 0;
            double dGPS_Long_Abs = GPS_Long;
            if (GPS_Long < 0.0) {
                dGPS_Long_Abs = GPS_Long * (-1.0);
            }
            iGPS_Long_Degree = (int) dGPS_Long_Abs;
            String sGPS_Long_Degree = String.valueOf(iGPS_Long_Degree);
            double dGPS_Long_Minutes = ((dGPS_Long_Abs-iGPS_Long_Degree)*60.0);   // Calculate Minutes
            int iGPS_Long_Minutes = (int)dGPS_Long_Minutes;                 // Convert Double to Integer
            String sGPS_Long_Minutes = String.valueOf(iGPS_Long_Minutes);

            double dGPS_Long_Seconds = (dGPS_Long_Minutes-iGPS_Long_Minutes)*60.0;   // Calculate Seconds
            int iGPS_Long_Seconds = (int)dGPS_Long_Seconds;                 // Convert Double to Integer
            String sGPS_Long_Seconds = String.valueOf(iGPS_Long_Seconds);
            tvLong.setText (getString(R.string.longitude) + "  " + sGPS_Long_Degree + "°" + " " + sGPS_Long_Minutes + "'" + " " + sGPS_Long_Seconds + "\"" + " " + sGPS_Long_EW);
            Log.d(TAG, sGPS_Long);

            // getAltitude() returns 0.0 when the fix has no altitude, and then tvAltd is left to
            // the elevation lookup. Otherwise an altitude of 150.9 becomes 117.9, shown as "117 m
            // (386 ft)". Whichever of this write and updateElevation(Double) runs last stays on
            // screen.
            if (GPS_Alt != 0) {
                GPS_Alt = location.getAltitude()-33.0;
                int iGPS_AltM = (int)GPS_Alt;
                String sGPS_AltM = String.valueOf(iGPS_AltM);
                int iGPS_AltF = (int)(GPS_Alt * 3.2808399);
                String sGPS_AltF = String.valueOf(iGPS_AltF);
                tvAltd.setText(getString(R.string.altitude_us) +  "      " + sGPS_AltM + " m (" + sGPS_AltF + " ft)");
            }

            Log.d(TAG, "99");

            // The locator is built in six steps, each picking one character and leaving a
            // remainder for the next. Longitude uses 20° fields A–R, 2° squares 0–9 and 5-minute
            // subsquares A–X. Latitude uses 10°, 1° and 2.5-minute bands. The running example is
            // latitude 52.52, longitude 13.4.
            String sGPS_Field_Long = "?";
            String sGPS_Field_Lat = "?";

            String sGPS_Square_Long = "?";
            String sGPS_Square_Lat = "?";

            Double dGPS_Square_Long = 0.0;
            Double dGPS_Square_Lat = 0.0;

            String sGPS_SubSquare_Long = "?";
            String sGPS_SubSquare_Lat = "?";

            // Each band includes both ends, so neighbouring bands share an edge. The chain below
            // takes the first true test, so a value on an edge such as -160.0 gets the earlier
            // letter, A rather than B.
            boolean b0 = ((GPS_Long <= -160.0)&(GPS_Long >= -180.0));    // A
            boolean b1 = ((GPS_Long <= -140.0)&(GPS_Long >= -160.0));    // B
            boolean b2 = ((GPS_Long <= -120.0)&(GPS_Long >= -140.0));    // C
            boolean b3 = ((GPS_Long <= -100.0)&(GPS_Long >= -120.0));    // D
            boolean b4 = ((GPS_Long <= -80.0)&(GPS_Long >= -100.0));     // E
            boolean b5 = ((GPS_Long <= -60.0)&(GPS_Long >= -80.0));      // F
            boolean b6 = ((GPS_Long <= -40.0)&(GPS_Long >= -60.0));      // G
            boolean b7 = ((GPS_Long <= -20.0)&(GPS_Long >= -40.0));      // H
            boolean b8 = ((GPS_Long <= 0.0)&(GPS_Long >= -20.0));        // I
            boolean b9 = ((GPS_Long <= 20.0)&(GPS_Long >= 0.0));         // J
            boolean b10 = ((GPS_Long <= 40.0)&(GPS_Long >= 20.0));       // K
            boolean b11 = ((GPS_Long <= 60.0)&(GPS_Long >= 40.0));       // L
            boolean b12 = ((GPS_Long <= 80.0)&(GPS_Long >= 60.0));       // M
            boolean b13 = ((GPS_Long <= 100.0)&(GPS_Long >= 80.0));      // N
            boolean b14 = ((GPS_Long <= 120.0)&(GPS_Long >= 100.0));     // O
            boolean b15 = ((GPS_Long <= 140.0)&(GPS_Long >= 120.0));     // P
            boolean b16 = ((GPS_Long <= 160.0)&(GPS_Long >= 140.0));     // Q
            boolean b17 = ((GPS_Long <= 180.0)&(GPS_Long >= 160.0));     // R

            // dGPS_Square_Long becomes the offset into the chosen 20° band, 0 to 20; 13.4 falls in
            // J with offset 13.4. If no band matches, the field stays "?" and the offset stays
            // 0.0, which then gives square 0 and subsquare A.
            if (b0) {sGPS_Field_Long = "A";
                dGPS_Square_Long = GPS_Long+180.0;
            } else {
                if (b1) {sGPS_Field_Long = "B";
                dGPS_Square_Long = GPS_Long+160.0;
            } else {
                if (b2) {sGPS_Field_Long = "C";
                    dGPS_Square_Long = GPS_Long+140.0;
                } else {
                    if (b3) {sGPS_Field_Long = "D";
                        dGPS_Square_Long = GPS_Long+120.0;
                    } else {
                        if (b4) {sGPS_Field_Long = "E";
                            dGPS_Square_Long = GPS_Long+100.0;
                        } else {
                            if (b5) {sGPS_Field_Long = "F";
                                dGPS_Square_Long = GPS_Long+80.0;
                            } else {
                                if (b6) {sGPS_Field_Long = "G";
                                    dGPS_Square_Long = GPS_Long+60.0;
                                } else {
                                    if (b7) {sGPS_Field_Long = "H";
                                        dGPS_Square_Long = GPS_Long+40.0;
                                    } else {
                                        if (b8) {sGPS_Field_Long = "I";
                                            dGPS_Square_Long = GPS_Long+20.0;
                                        } else {
                                            if (b9) {sGPS_Field_Long = "J";
                                                dGPS_Square_Long = GPS_Long-0.0;
                                            } else {
                                                if (b10) {sGPS_Field_Long = "K";
                                                    dGPS_Square_Long = GPS_Long-20.0;
                                                } else {
                                                    if (b11) {sGPS_Field_Long = "L";
                                                        dGPS_Square_Long = GPS_Long-40.0;
                                                    } else {
                                                        if (b12) {sGPS_Field_Long = "M";
                                                            dGPS_Square_Long = GPS_Long-60.0;
                                                        } else {
                                                            if (b13) {sGPS_Field_Long = "N";
                                                                dGPS_Square_Long = GPS_Long-80.0;
                                                            } else {
                                                                if (b14) {sGPS_Field_Long = "O";
                                                                    dGPS_Square_Long = GPS_Long-100.0;
                                                                } else {
                                                                    if (b15) {sGPS_Field_Long = "P";
                                                                        dGPS_Square_Long = GPS_Long-120.0;
                                                                    } else {
                                                                        if (b16) {sGPS_Field_Long = "Q";
                                                                            dGPS_Square_Long = GPS_Long-140.0;
                                                                        } else {
                                                                            if (b17) {sGPS_Field_Long = "R";
                                                                                dGPS_Square_Long = GPS_Long-160.0;
                                                                            }}}}} }}}}} }}}}} }}}

            // After a matched field the offset lies in 0 to 20, so the first range of each test
            // decides the 2° digit. 13.4 matches the 12–14 band, digit 6.
            boolean b18 = ((dGPS_Square_Long >= 0.0)&(dGPS_Square_Long <= 2.0)) | ((dGPS_Square_Long >= -20.0)&(dGPS_Square_Long <= -18.0));     // 0
            boolean b19 = ((dGPS_Square_Long >= 2.0)&(dGPS_Square_Long <= 4.0)) | ((dGPS_Square_Long >= -18.0)&(dGPS_Square_Long <= -16.0)); // 1
            boolean b20 = ((dGPS_Square_Long >= 4.0)&(dGPS_Square_Long <= 6.0)) | ((dGPS_Square_Long >= -16.0)&(dGPS_Square_Long <= -14.0)); // 2
            boolean b21 = ((dGPS_Square_Long >= 6.0)&(dGPS_Square_Long <= 8.0)) | ((dGPS_Square_Long >= -14.0)&(dGPS_Square_Long <= -12.0));   // 3
            boolean b22 = ((dGPS_Square_Long >= 8.0)&(dGPS_Square_Long <= 10.0)) | ((dGPS_Square_Long >= -12.0)&(dGPS_Square_Long <= -10.0));    // 4
            boolean b23 = ((dGPS_Square_Long >= 10.0)&(dGPS_Square_Long <= 12.0)) | ((dGPS_Square_Long >= -10.0)&(dGPS_Square_Long <= -8.0));    // 5
            boolean b24 = ((dGPS_Square_Long >= 12.0)&(dGPS_Square_Long <= 14.0)) | ((dGPS_Square_Long >= -8.0)&(dGPS_Square_Long <= -6.0));    // 6
            boolean b25 = ((dGPS_Square_Long >= 14.0)&(dGPS_Square_Long <= 16.0)) | ((dGPS_Square_Long >= -6.0)&(dGPS_Square_Long <= -4.0));    // 7
            boolean b26 = ((dGPS_Square_Long >= 16.0)&(dGPS_Square_Long <= 18.0)) | ((dGPS_Square_Long >= -4.0)&(dGPS_Square_Long <= -2.0));    // 8
            boolean b27 = ((dGPS_Square_Long >= 18.0)&(dGPS_Square_Long <= 20.0)) | ((dGPS_Square_Long >= -2.0)&(dGPS_Square_Long <= 0.0)); // 9


            // The offset is converted to minutes within the 2° square, 0 to 120: (13.4 − 12) × 60
            // = 84.
            if (b18) {sGPS_Square_Long = "0";
                dGPS_Square_Long = dGPS_Square_Long*60.0;
            } else {
                if (b19) {sGPS_Square_Long = "1";
                dGPS_Square_Long = (dGPS_Square_Long-2.0)*60.0;
            } else {
                if (b20) {sGPS_Square_Long = "2";
                    dGPS_Square_Long = (dGPS_Square_Long-4.0)*60.0;
                } else {
                    if (b21) {sGPS_Square_Long = "3";
                        dGPS_Square_Long = (dGPS_Square_Long-6.0)*60.0;
                    } else {
                        if (b22) {sGPS_Square_Long = "4";
                            dGPS_Square_Long = (dGPS_Square_Long-8.0)*60.0;
                        } else {
                            if (b23) {sGPS_Square_Long = "5";
                                dGPS_Square_Long = (dGPS_Square_Long-10.0)*60.0;
                            } else {
                                if (b24) {sGPS_Square_Long = "6";
                                    dGPS_Square_Long = (dGPS_Square_Long-12.0)*60.0;
                                } else {
                                    if (b25) {sGPS_Square_Long = "7";
                                        dGPS_Square_Long = (dGPS_Square_Long-14.0)*60.0;
                                    } else {
                                        if (b26) {sGPS_Square_Long = "8";
                                            dGPS_Square_Long = (dGPS_Square_Long-16.0)*60.0;
                                        } else {
                                            if (b27) {sGPS_Square_Long = "9";
                                                dGPS_Square_Long = (dGPS_Square_Long-18.0)*60.0;
                                            }}}}} }}}}}

            // Splits the 120 minutes of a square into 24 letters of 5 minutes each; 84 falls in
            // 80–85, letter Q.
            boolean b28 = ((dGPS_Square_Long >= 0.0)&(dGPS_Square_Long <= 5.0)) | ((dGPS_Square_Long >= -120.0)&(dGPS_Square_Long <= -115.0));       // A
            boolean b29 = ((dGPS_Square_Long >= 5.0)&(dGPS_Square_Long <= 10.0)) | ((dGPS_Square_Long >= -115.0)&(dGPS_Square_Long <= -110.0));   // B
            boolean b30 = ((dGPS_Square_Long >= 10.0)&(dGPS_Square_Long <= 15.0)) | ((dGPS_Square_Long >= -110.0)&(dGPS_Square_Long <= -105.0)); // C
            boolean b31 = ((dGPS_Square_Long >= 15.0)&(dGPS_Square_Long <= 20.0)) | ((dGPS_Square_Long >= -105.0)&(dGPS_Square_Long <= -100.0)); // D
            boolean b32 = ((dGPS_Square_Long >= 20.0)&(dGPS_Square_Long <= 25.0)) | ((dGPS_Square_Long >= -100.0)&(dGPS_Square_Long <= -95.0));  // E
            boolean b33 = ((dGPS_Square_Long >= 25.0)&(dGPS_Square_Long <= 30.0)) | ((dGPS_Square_Long >= -95.0)&(dGPS_Square_Long <= -90.0));   // F
            boolean b34 = ((dGPS_Square_Long >= 30.0)&(dGPS_Square_Long <= 35.0)) | ((dGPS_Square_Long >= -90.0)&(dGPS_Square_Long <= -85.0));   // G
            boolean b35 = ((dGPS_Square_Long >= 35.0)&(dGPS_Square_Long <= 40.0)) | ((dGPS_Square_Long >= -85.0)&(dGPS_Square_Long <= -80.0));   // H
            boolean b36 = ((dGPS_Square_Long >= 40.0)&(dGPS_Square_Long <= 45.0)) | ((dGPS_Square_Long >= -80.0)&(dGPS_Square_Long <= -75.0));  // I
            boolean b37 = ((dGPS_Square_Long >= 45.0)&(dGPS_Square_Long <= 50.0)) | ((dGPS_Square_Long >= -75.0)&(dGPS_Square_Long <= -70.0));  // J
            boolean b38 = ((dGPS_Square_Long >= 50.0)&(dGPS_Square_Long <= 55.0)) | ((dGPS_Square_Long >= -70.0)&(dGPS_Square_Long <= -65.0));   // K
            boolean b39 = ((dGPS_Square_Long >= 55.0)&(dGPS_Square_Long <= 60.0)) | ((dGPS_Square_Long >= -65.0)&(dGPS_Square_Long <= -60.0));  // L
            boolean b40 = ((dGPS_Square_Long >= 60.0)&(dGPS_Square_Long <= 65.0)) | ((dGPS_Square_Long >= -60.0)&(dGPS_Square_Long <= -55.0));  // M
            boolean b41 = ((dGPS_Square_Long >= 65.0)&(dGPS_Square_Long <= 70.0)) | ((dGPS_Square_Long >= -55.0)&(dGPS_Square_Long <= -50.0));  // N
            boolean b42 = ((dGPS_Square_Long >= 70.0)&(dGPS_Square_Long <= 75.0)) | ((dGPS_Square_Long >= -50.0)&(dGPS_Square_Long <= -45.0));  // O
            boolean b43 = ((dGPS_Square_Long >= 75.0)&(dGPS_Square_Long <= 80.0)) | ((dGPS_Square_Long >= -45.0)&(dGPS_Square_Long <= -40.0));  // P
            boolean b44 = ((dGPS_Square_Long >= 80.0)&(dGPS_Square_Long <= 85.0)) | ((dGPS_Square_Long >= -40.0)&(dGPS_Square_Long <= -35.0));  // Q
            boolean b45 = ((dGPS_Square_Long >= 85.0)&(dGPS_Square_Long <= 90.0)) | ((dGPS_Square_Long >= -35.0)&(dGPS_Square_Long <= -30.0));  // R
            boolean b46 = ((dGPS_Square_Long >= 90.0)&(dGPS_Square_Long <= 95.0)) | ((dGPS_Square_Long >= -30.0)&(dGPS_Square_Long <= -25.0));  // S
            boolean b47 = ((dGPS_Square_Long >= 95.0)&(dGPS_Square_Long <= 100.0)) | ((dGPS_Square_Long >= -25.0)&(dGPS_Square_Long <= -20.0));// T
            boolean b48 = ((dGPS_Square_Long >= 100.0)&(dGPS_Square_Long <= 105.0)) | ((dGPS_Square_Long >= -20.0)&(dGPS_Square_Long <= -15.0));// U
            boolean b49 = ((dGPS_Square_Long >= 105.0)&(dGPS_Square_Long <= 110.0)) | ((dGPS_Square_Long >= -15.0)&(dGPS_Square_Long <= -10.0));// V
            boolean b50 = ((dGPS_Square_Long >= 110.0)&(dGPS_Square_Long <= 115.0)) | ((dGPS_Square_Long >= -10.0)&(dGPS_Square_Long <= -5.0));// W
            boolean b51 = ((dGPS_Square_Long >= 115.0)&(dGPS_Square_Long <= 120.0)) | ((dGPS_Square_Long >= -5.0)&(dGPS_Square_Long <= 0.0)); // X

            // As in every chain here, the first true test wins, so exactly 85.0 minutes is Q, not
            // R.
            if (b28) {sGPS_SubSquare_Long = "A";
            } else {
                if (b29) {sGPS_SubSquare_Long = "B";
            } else {
                if (b30) {sGPS_SubSquare_Long = "C";
                } else {
                    if (b31) {sGPS_SubSquare_Long = "D";
                    } else {
                        if (b32) {sGPS_SubSquare_Long = "E";
                        } else {
                            if (b33) {sGPS_SubSquare_Long = "F";
                            } else {
                                if (b34) {sGPS_SubSquare_Long = "G";
                                } else {
                                    if (b35) {sGPS_SubSquare_Long = "H";
                                    } else {
                                        if (b36) {sGPS_SubSquare_Long = "I";
                                        } else {
                                            if (b37) {sGPS_SubSquare_Long = "J";
                                            } else {
                                                if (b38) {sGPS_SubSquare_Long = "K";
                                                } else {
                                                    if (b39) {sGPS_SubSquare_Long = "L";
                                                    } else {
                                                        if (b40) {sGPS_SubSquare_Long = "M";
                                                        } else {
                                                            if (b41) {sGPS_SubSquare_Long = "N";
                                                            } else {
                                                                if (b42) {sGPS_SubSquare_Long = "O";
                                                                } else {
                                                                    if (b43) {sGPS_SubSquare_Long = "P";
                                                                    } else {
                                                                        if (b44) {sGPS_SubSquare_Long = "Q";
                                                                        } else {
                                                                            if (b45) {sGPS_SubSquare_Long = "R";
                                                                            } else {
                                                                                if (b46) {sGPS_SubSquare_Long = "S";
                                                                                } else {
                                                                                    if (b47) {sGPS_SubSquare_Long = "T";
                                                                                    } else {
                                                                                        if (b48) {sGPS_SubSquare_Long = "U";
                                                                                        } else {
                                                                                            if (b49) {sGPS_SubSquare_Long = "V";
                                                                                            } else {
                                                                                                if (b50) {sGPS_SubSquare_Long = "W";
                                                                                                } else {
                                                                                                    if (b51) {sGPS_SubSquare_Long = "X";
                                                                                                    }}}}} }}}}} }}}}} }}}}} }}}}

            // Latitude fields are 10° wide, from A at -90 up to R at 90; 52.52 falls in O, 50 to
            // 60.
            boolean b51a = ((GPS_Lat >= -90.0)&(GPS_Lat <= -80.0));            // A
            boolean b52 = ((GPS_Lat >= -80.0)&(GPS_Lat <= -70.0));            // B
            boolean b53 = ((GPS_Lat >= -70.0)&(GPS_Lat <= -60.0));            // C
            boolean b54 = ((GPS_Lat >= -60.0)&(GPS_Lat <= -50.0));            // D
            boolean b55 = ((GPS_Lat >= -50.0)&(GPS_Lat <= -40.0));            // E
            boolean b56 = ((GPS_Lat >= -40.0)&(GPS_Lat <= -30.0));            // F
            boolean b57 = ((GPS_Lat >= -30.0)&(GPS_Lat <= -20.0));            // G
            boolean b58 = ((GPS_Lat >= -20.0)&(GPS_Lat <= -10.0));            // H
            boolean b59 = ((GPS_Lat >= -10.0)&(GPS_Lat <= 0.0));               // I
            boolean b60 = ((GPS_Lat >= 0.0)&(GPS_Lat <= 10.0));                // J
            boolean b61 = ((GPS_Lat >= 10.0)&(GPS_Lat <= 20.0));               // K
            boolean b62 = ((GPS_Lat >= 20.0)&(GPS_Lat <= 30.0));               // L
            boolean b63 = ((GPS_Lat >= 30.0)&(GPS_Lat <= 40.0));               // M
            boolean b64 = ((GPS_Lat >= 40.0)&(GPS_Lat <= 50.0));               // N
            boolean b65 = ((GPS_Lat >= 50.0)&(GPS_Lat <= 60.0));               // O
            boolean b66 = ((GPS_Lat >= 60.0)&(GPS_Lat <= 70.0));               // P
            boolean b67 = ((GPS_Lat >= 70.0)&(GPS_Lat <= 80.0));               // Q
            boolean b68 = ((GPS_Lat >= 80.0)&(GPS_Lat <= 90.0));               // R

            // GPS_Lat is overwritten with the offset into its 10° band, so from here on it no
            // longer holds the latitude: 52.52 becomes about 2.52. Outside every band the field
            // stays "?" and the offset is forced to 0.0, which gives square 0 and subsquare A.
            if (b51a){sGPS_Field_Lat = "A";
                GPS_Lat = GPS_Lat+90.0;
            }else{
                if (b52){sGPS_Field_Lat = "B";
                    GPS_Lat = GPS_Lat+80.0;
                }else{
                    if (b53){sGPS_Field_Lat = "C";
                        GPS_Lat = GPS_Lat+70.0;
                    }else{
                        if (b54){sGPS_Field_Lat = "D";
                            GPS_Lat = GPS_Lat+60.0;
                        }else{
                            if (b55){sGPS_Field_Lat = "E";
                                GPS_Lat = GPS_Lat+50.0;
                            }else{
                                if (b56){sGPS_Field_Lat = "F";
                                    GPS_Lat = GPS_Lat+40.0;
                                }else{
                                    if (b57){sGPS_Field_Lat = "G";
                                        GPS_Lat = GPS_Lat+30.0;
                                    }else{
                                        if (b58){sGPS_Field_Lat = "H";
                                            GPS_Lat = GPS_Lat+20.0;
                                        }else{
                                            if (b59){sGPS_Field_Lat = "I";
                                                GPS_Lat = GPS_Lat+10.0;
                                            }else{
                                                if (b60){sGPS_Field_Lat = "J";
                                                    GPS_Lat = GPS_Lat-0.0;
                                                }else{
                                                    if (b61){sGPS_Field_Lat = "K";
                                                        GPS_Lat = GPS_Lat-10.0;
                                                    }else{
                                                        if (b62){sGPS_Field_Lat = "L";
                                                            GPS_Lat = GPS_Lat-20.0;
                                                        }else{
                                                            if (b63){sGPS_Field_Lat = "M";
                                                                GPS_Lat = GPS_Lat-30.0;
                                                            }else{
                                                                if (b64){sGPS_Field_Lat = "N";
                                                                    GPS_Lat = GPS_Lat-40.0;
                                                                }else{
                                                                    if (b65){sGPS_Field_Lat = "O";
                                                                        GPS_Lat = GPS_Lat-50.0;
                                                                    }else{
                                                                        if (b66){sGPS_Field_Lat = "P";
                                                                            GPS_Lat = GPS_Lat-60.0;
                                                                        }else{
                                                                            if (b67){sGPS_Field_Lat = "Q";
                                                                                GPS_Lat = GPS_Lat-70.0;
                                                                            }else{
                                                                                if (b68){sGPS_Field_Lat = "R";
                                                                                    GPS_Lat = GPS_Lat-80.0;
                                                                                }else{
                                                                                    GPS_Lat = 0.0;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // One-degree bands give the latitude square digit; 2.52 matches 2–3, digit 2.
            boolean b69 = ((GPS_Lat >= 0.0)&(GPS_Lat <= 1.0)) | ((GPS_Lat >= -10.0)&(GPS_Lat <= -9.0));         // 0
            boolean b70 = ((GPS_Lat >= 1.0)&(GPS_Lat <= 2.0)) | ((GPS_Lat >= -9.0)&(GPS_Lat <= -8.0));         // 1
            boolean b71 = ((GPS_Lat >= 2.0)&(GPS_Lat <= 3.0)) | ((GPS_Lat >= -8.0)&(GPS_Lat <= -7.0));         // 2
            boolean b72 = ((GPS_Lat >= 3.0)&(GPS_Lat <= 4.0)) | ((GPS_Lat >= -7.0)&(GPS_Lat <= -6.0));      // 3
            boolean b73 = ((GPS_Lat >= 4.0)&(GPS_Lat <= 5.0)) | ((GPS_Lat >= -6.0)&(GPS_Lat <= -5.0));      // 4
            boolean b74 = ((GPS_Lat >= 5.0)&(GPS_Lat <= 6.0)) | ((GPS_Lat >= -5.0)&(GPS_Lat <= -4.0));      // 5
            boolean b75 = ((GPS_Lat >= 6.0)&(GPS_Lat <= 7.0)) | ((GPS_Lat >= -4.0)&(GPS_Lat <= -3.0));      // 6
            boolean b76 = ((GPS_Lat >= 7.0)&(GPS_Lat <= 8.0)) | ((GPS_Lat >= -3.0)&(GPS_Lat <= -2.0));      // 7
            boolean b77 = ((GPS_Lat >= 8.0)&(GPS_Lat <= 9.0)) | ((GPS_Lat >= -2.0)&(GPS_Lat <= -1.0));      // 8
            boolean b78 = ((GPS_Lat >= 9.0)&(GPS_Lat <= 10.0)) | ((GPS_Lat >= -1.0)&(GPS_Lat <= 0.0));      // 9

            // The remainder becomes minutes within the 1° square, 0 to 60: (2.52 − 2) × 60 ≈ 31.2.
            if (b69) {sGPS_Square_Lat = "0";
                dGPS_Square_Lat = GPS_Lat*60.0;
            } else {
                if (b70) {sGPS_Square_Lat = "1";
                dGPS_Square_Lat = (GPS_Lat-1.0)*60.0;
            } else {
                if (b71) {sGPS_Square_Lat = "2";
                    dGPS_Square_Lat = (GPS_Lat-2.0)*60.0;
                } else {
                    if (b72) {sGPS_Square_Lat = "3";
                        dGPS_Square_Lat = (GPS_Lat-3.0)*60.0;
                    } else {
                        if (b73) {sGPS_Square_Lat = "4";
                            dGPS_Square_Lat = (GPS_Lat-4.0)*60.0;
                        } else {
                            if (b74) {sGPS_Square_Lat = "5";
                                dGPS_Square_Lat = (GPS_Lat-5.0)*60.0;
                            } else {
                                if (b75) {sGPS_Square_Lat = "6";
                                    dGPS_Square_Lat = (GPS_Lat-6.0)*60.0;
                                } else {
                                    if (b76) {sGPS_Square_Lat = "7";
                                        dGPS_Square_Lat = (GPS_Lat-7.0)*60.0;
                                    } else {
                                        if (b77) {sGPS_Square_Lat = "8";
                                            dGPS_Square_Lat = (GPS_Lat-8.0)*60.0;
                                        } else {
                                            if (b78) {sGPS_Square_Lat = "9";
                                                dGPS_Square_Lat = (GPS_Lat-9.0)*60.0;
                                            }}}}} }}}}}


            // Splits the 60 minutes into 24 letters of 2.5 minutes each; 31.2 falls in 30–32.5,
            // letter M.
            boolean b79 = ((dGPS_Square_Lat >= 0.0)&(dGPS_Square_Lat <= 2.5)) | ((dGPS_Square_Lat >= -60.0)&(dGPS_Square_Lat <= -57.5));          // A
            boolean b80 = ((dGPS_Square_Lat >= 2.5)&(dGPS_Square_Lat <= 5.0)) | ((dGPS_Square_Lat >= -57.5)&(dGPS_Square_Lat <= -55.0));       // B
            boolean b81 = ((dGPS_Square_Lat >= 5.0)&(dGPS_Square_Lat <= 7.5)) | ((dGPS_Square_Lat >= -55.0)&(dGPS_Square_Lat <= -52.5));       // C
            boolean b82 = ((dGPS_Square_Lat >= 7.5)&(dGPS_Square_Lat <= 10.0)) | ((dGPS_Square_Lat >= -52.5)&(dGPS_Square_Lat <= -50.0));     // D
            boolean b83 = ((dGPS_Square_Lat >= 10.0)&(dGPS_Square_Lat <= 12.5)) | ((dGPS_Square_Lat >= -50.0)&(dGPS_Square_Lat <= -47.5));    // E
            boolean b84 = ((dGPS_Square_Lat >= 12.5)&(dGPS_Square_Lat <= 15.0)) | ((dGPS_Square_Lat >= -47.5)&(dGPS_Square_Lat <= -45.0));    // F
            boolean b85 = ((dGPS_Square_Lat >= 15.0)&(dGPS_Square_Lat <= 17.5)) | ((dGPS_Square_Lat >= -45.0)&(dGPS_Square_Lat <= -42.5));    // G
            boolean b86 = ((dGPS_Square_Lat >= 17.5)&(dGPS_Square_Lat <= 20.0)) | ((dGPS_Square_Lat >= -42.5)&(dGPS_Square_Lat <= -40.0));    // H
            boolean b87 = ((dGPS_Square_Lat >= 20.0)&(dGPS_Square_Lat <= 22.5)) | ((dGPS_Square_Lat >= -40.0)&(dGPS_Square_Lat <= -37.5));    // I
            boolean b88 = ((dGPS_Square_Lat >= 22.5)&(dGPS_Square_Lat <= 25.0)) | ((dGPS_Square_Lat >= -37.5)&(dGPS_Square_Lat <= -35.0));    // J
            boolean b89 = ((dGPS_Square_Lat >= 25.0)&(dGPS_Square_Lat <= 27.5)) | ((dGPS_Square_Lat >= -35.0)&(dGPS_Square_Lat <= -32.5));    // K
            boolean b90 = ((dGPS_Square_Lat >= 27.5)&(dGPS_Square_Lat <= 30.0)) | ((dGPS_Square_Lat >= -32.5)&(dGPS_Square_Lat <= -30.0));    // L
            boolean b91 = ((dGPS_Square_Lat >= 30.0)&(dGPS_Square_Lat <= 32.5)) | ((dGPS_Square_Lat >= -30.0)&(dGPS_Square_Lat <= -27.5));  // M
            boolean b92 = ((dGPS_Square_Lat >= 32.5)&(dGPS_Square_Lat <= 35.0)) | ((dGPS_Square_Lat >= -27.5)&(dGPS_Square_Lat <= -25.0));   // N
            boolean b93 = ((dGPS_Square_Lat >= 35.0)&(dGPS_Square_Lat <= 37.5)) | ((dGPS_Square_Lat >= -25.0)&(dGPS_Square_Lat <= -22.5));   // O
            boolean b94 = ((dGPS_Square_Lat >= 37.5)&(dGPS_Square_Lat <= 40.0)) | ((dGPS_Square_Lat >= -22.5)&(dGPS_Square_Lat <= -20.0));   // P
            boolean b95 = ((dGPS_Square_Lat >= 40.0)&(dGPS_Square_Lat <= 42.5)) | ((dGPS_Square_Lat >= -20.0)&(dGPS_Square_Lat <= -17.5));   // Q
            boolean b96 = ((dGPS_Square_Lat >= 42.5)&(dGPS_Square_Lat <= 45.0)) | ((dGPS_Square_Lat >= -17.5)&(dGPS_Square_Lat <= -15.0));  // R
            boolean b97 = ((dGPS_Square_Lat >= 45.0)&(dGPS_Square_Lat <= 47.5)) | ((dGPS_Square_Lat >= -15.0)&(dGPS_Square_Lat <= -12.5));   // S
            boolean b98 = ((dGPS_Square_Lat >= 47.5)&(dGPS_Square_Lat <= 50.0)) | ((dGPS_Square_Lat >= -12.5)&(dGPS_Square_Lat <= -10.0));   // T
            boolean b99 = ((dGPS_Square_Lat >= 50.0)&(dGPS_Square_Lat <= 52.5)) | ((dGPS_Square_Lat >= -10.0)&(dGPS_Square_Lat <= -7.5));   // U
            boolean b100 = ((dGPS_Square_Lat >= 52.5)&(dGPS_Square_Lat <= 55.0)) | ((dGPS_Square_Lat >= -7.5)&(dGPS_Square_Lat <= -5.0));   // V
            boolean b101 = ((dGPS_Square_Lat >= 55.0)&(dGPS_Square_Lat <= 57.5)) | ((dGPS_Square_Lat >= -5.0)&(dGPS_Square_Lat <= -2.5));   // W
            boolean b102 = ((dGPS_Square_Lat <= 0.0)&(dGPS_Square_Lat >= -2.5)) | ((dGPS_Square_Lat >= 57.5)&(dGPS_Square_Lat <= 60.0)); // X


            // A value exactly on an edge, such as 30.0, takes the earlier letter, L.
            if (b79) {sGPS_SubSquare_Lat = "A";
            } else {
                if (b80) {sGPS_SubSquare_Lat = "B";
            } else {
                if (b81) {sGPS_SubSquare_Lat = "C";
                } else {
                    if (b82) {sGPS_SubSquare_Lat = "D";
                    } else {
                        if (b83) {sGPS_SubSquare_Lat = "E";
                        } else {
                            if (b84) {sGPS_SubSquare_Lat = "F";
                            } else {
                                if (b85) {sGPS_SubSquare_Lat = "G";
                                } else {
                                    if (b86) {sGPS_SubSquare_Lat = "H";
                                    } else {
                                        if (b87) {sGPS_SubSquare_Lat = "I";
                                        } else {
                                            if (b88) {sGPS_SubSquare_Lat = "J";
                                            } else {
                                                if (b89) {sGPS_SubSquare_Lat = "K";
                                                } else {
                                                    if (b90) {sGPS_SubSquare_Lat = "L";
                                                    } else {
                                                        if (b91) {sGPS_SubSquare_Lat = "M";
                                                        } else {
                                                            if (b92) {sGPS_SubSquare_Lat = "N";
                                                            } else {
                                                                if (b93) {sGPS_SubSquare_Lat = "O";
                                                                } else {
                                                                    if (b94) {sGPS_SubSquare_Lat = "P";
                                                                    } else {
                                                                        if (b95) {sGPS_SubSquare_Lat = "Q";
                                                                        } else {
                                                                            if (b96) {sGPS_SubSquare_Lat = "R";
                                                                            } else {
                                                                                if (b97) {sGPS_SubSquare_Lat = "S";
                                                                                } else {
                                                                                    if (b98) {sGPS_SubSquare_Lat = "T";
                                                                                    } else {
                                                                                        if (b99) {sGPS_SubSquare_Lat = "U";
                                                                                        } else {
                                                                                            if (b100) {sGPS_SubSquare_Lat = "V";
                                                                                            } else {
                                                                                                if (b101) {sGPS_SubSquare_Lat = "W";
                                                                                                } else {
                                                                                                    if (b102) {sGPS_SubSquare_Lat = "X";
                                                                                                    }}}}} }}}}} }}}}} }}}}} }}}}

            Log.d(TAG, sGPS_Field_Long);
            // Longitude comes before latitude at each level, so the example gives J, O, 6, 2, Q,
            // M, shown as "JO62QM".
            tvLoc.setText(sGPS_Field_Long+sGPS_Field_Lat+sGPS_Square_Long+sGPS_Square_Lat+sGPS_SubSquare_Long+sGPS_SubSquare_Lat);
            // The four-character square and the two-letter field are compared against the lists
            // below to decide whether tvGridSquareAd is shown.
            String sGPS_Loc_20km = sGPS_Field_Long+sGPS_Field_Lat+sGPS_Square_Long+sGPS_Square_Lat;
            // For JO62QM these are "JO62" and "JO". Neither appears in the lists below, so the
            // promotional text stays hidden there.
            String sGPS_Field = sGPS_Field_Long+sGPS_Field_Lat;

            // The spans below use fixed character offsets into this text: 0–11 covers "Grid
            // Square" and 165–179 a later run. Any change to the wording needs both ranges
            // checked, since setSpan rejects a range beyond the end of the text.
            String adString = "Grid Square app is an advanced version of this application and provides information about radio beacons, lighthouses, national parks and call signs in the area. Get Grid Square >>";
            Spannable spannable = new SpannableString(adString);

            // Each range gets italic and blue as separate spans. SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // the styling from spreading to text inserted at either edge.
            spannable.setSpan(
                    new StyleSpan(Typeface.ITALIC),
                    0,
                    11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannable.setSpan(
                    new StyleSpan(Typeface.ITALIC),
                    165,
                    179,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannable.setSpan(
                    new ForegroundColorSpan(Color.BLUE),
                    0,
                    11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannable.setSpan(
                    new ForegroundColorSpan(Color.BLUE),
                    165,
                    179,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // tvGridSquareAd is looked up again and reset to hidden on every accepted fix. It becomes
            // visible only when a list below matches.
            tvGridSquareAd = findViewById(R.id.text);
            tvGridSquareAd.setText(spannable);
            tvGridSquareAd.setVisibility(View.INVISIBLE);
            // Shown when the field is in this list and GP_IN is not "1"; GP_IN values of "0" and
            // "" both count as not yet tapped.
            if (((sGPS_Field.equals("CN"))|(sGPS_Field.equals("DN"))|(sGPS_Field.equals("EN"))|(sGPS_Field.equals("FN"))|(sGPS_Field.equals("CM"))|(sGPS_Field.equals("DM"))|(sGPS_Field.equals("EM"))|(sGPS_Field.equals("FM"))|(sGPS_Field.equals("EL"))|(sGPS_Field.equals("FL")))&(!GP_IN.equals("1"))  ){
                tvGridSquareAd.setVisibility(View.VISIBLE);
            }
            // A second, independent test on the four-character square. Neither test hides the
            // view, so the text appears when either list matches, even if the square's two-letter
            // field is absent from the first list.
            if (((sGPS_Loc_20km.equals("JO74"))|(sGPS_Loc_20km.equals("JO84"))|(sGPS_Loc_20km.equals("JO94"))|(sGPS_Loc_20km.equals("JO73"))|(sGPS_Loc_20km.equals("JO83"))|(sGPS_Loc_20km.equals("JO93"))|(sGPS_Loc_20km.equals("KO03"))|(sGPS_Loc_20km.equals("KO13"))|(sGPS_Loc_20km.equals("JO72"))|(sGPS_Loc_20km.equals("JO82"))|(sGPS_Loc_20km.equals("JO92"))|(sGPS_Loc_20km.equals("KO02"))|(sGPS_Loc_20km.equals("KO12"))|(sGPS_Loc_20km.equals("JO71"))|(sGPS_Loc_20km.equals("JO81"))|(sGPS_Loc_20km.equals("JO91"))|(sGPS_Loc_20km.equals("KO01"))|(sGPS_Loc_20km.equals("KO11"))|(sGPS_Loc_20km.equals("JO80"))|(sGPS_Loc_20km.equals("JO90"))|(sGPS_Loc_20km.equals("KO00"))|(sGPS_Loc_20km.equals("KO10"))|(sGPS_Loc_20km.equals("JN99"))|(sGPS_Loc_20km.equals("KN09"))|(sGPS_Loc_20km.equals("KN19"))|(sGPS_Loc_20km.equals("KO20")))&(!GP_IN.equals("1"))){
                tvGridSquareAd.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Reads no provider state. It always switches to the off state: GPS-off icon and settings
     * button shown, GPS icon, spinner and notice hidden. Callers that want another state set it
     * after calling this.
     */
    private void checkEnabled()
    {
        Log.d(TAG, "258");
        imGps.setVisibility(View.INVISIBLE);
        imGpsOff.setVisibility(View.VISIBLE);
        btnLocationSettings.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        tvNotice.setVisibility(View.INVISIBLE);

    }

    /**
     * Opens the system location source settings. Leaving the activity pauses it, which removes
     * updates, and coming back triggers onResume, which registers them again.
     */
    public void onClickLocationSettings(View view) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        Log.d(TAG, "301");
    }

    /**
     * GP_IN is set and saved just after the store page is launched. From the next drawn fix on,
     * both visibility tests in showLocation fail and the text stays hidden, and onResume's
     * loadData restores "1" from preferences.
     */
    public void onClick(View view) {
        // Open the Grid Square page in the Google Play app
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("https://play.google.com/store/apps/details?id=com.jallenix.gridzone");
        intent.setData(data);
        // setPackage restricts the view intent to the Google Play Store app rather than any app
        // that can open the link.
        intent.setPackage("com.android.vending");
        startActivity(intent);
        GP_IN = "1";
        saveData();}

    /**
     * Called only from onResume after the permission check; an empty result still lets the
     * promotional text show, because only "1" hides it.
     */
    void loadData() {
        mMarket = getSharedPreferences("Myind", MODE_PRIVATE);
        String sMarket = mMarket.getString(MARKET, "");
        Log.d(TAG, "GP_IN " + sMarket);
        GP_IN = sMarket;
    }

    /**
     * Writes GP_IN under the MARKET key in the same "Myind" file that loadData reads; called only
     * from onClick.
     */
    void saveData() {
        mMarket = getSharedPreferences("Myind", MODE_PRIVATE);
        SharedPreferences.Editor editor = mMarket.edit();
        editor.putString(MARKET, GP_IN);
        editor.apply();
        editor.commit();}
    /**
     * Only stores the fix: unlike the field listener, it neither requests elevation nor updates
     * any view.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;

    }

    /**
     * These provider callbacks are empty; provider changes on screen are handled by the
     * locationListener field.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
