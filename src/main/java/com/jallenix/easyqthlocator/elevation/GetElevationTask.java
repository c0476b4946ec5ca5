/*
 * Fetches the ground elevation for one location off the main thread by invoking a remote Lambda
 * function through the AWS Mobile SDK, then returns the value on the UI thread. Callers use the
 * static run method, which builds a task and executes it. doInBackground gets credentials from a
 * Cognito identity pool, builds a proxy for GetElevationInterface and sends the latitude and
 * longitude. onPostExecute passes the result to the callback, or null on any failure.
 */
package com.jallenix.easyqthlocator.elevation;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.jallenix.easyqthlocator.BuildConfig;
import com.jallenix.easyqthlocator.elevation.lambda.ElevationRequest;
import com.jallenix.easyqthlocator.elevation.lambda.ElevationResponse;
import com.jallenix.easyqthlocator.elevation.lambda.GetElevationInterface;

public class GetElevationTask extends AsyncTask<Location, Void, Double> {

    private static final String TAG = GetElevationTask.class.getSimpleName();

    /**
     * Falls back to a fixed pool id when the build config supplies none, so the credentials
     * provider never receives null.
     */
    static final String AWS_IDENTITY_POOL = (BuildConfig.AWS_IDENT_POOL != null ? BuildConfig.AWS_IDENT_POOL : "us-west-2:00000000-0000-0000-0000-000000000000");

    private Context context;

    public interface Callback {
        void onElevationAvailable(Double elevation);
    }

    private Callback callback = null;

    /**
     * Private, so tasks are created only through run.
     */
    private GetElevationTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static void run(Context context, Location location, Callback callback) {
        // A new task is built per call because an AsyncTask instance can execute only once.
        new GetElevationTask(context, callback).execute(location);
    }

    @Override
    protected void onPostExecute(Double elevationMeters) {
        // Runs on the UI thread, and callback must be non-null; a null elevation means no result
        // was obtained.
        callback.onElevationAvailable(elevationMeters);
    }

    @Override
    protected Double doInBackground(Location... locations) {
        // Missing or null input returns null without contacting the service.
        if (locations == null || locations.length == 0 || locations[0] == null) {
            return null;
        }
        Double elevationMeters = null;

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, AWS_IDENTITY_POOL, Regions.US_WEST_2);

        // Create a LambdaInvokerFactory, to be used to instantiate the Lambda proxy.
        LambdaInvokerFactory factory = new LambdaInvokerFactory(context, Regions.US_WEST_2, credentialsProvider);

        // Create the Lambda proxy object.
        final GetElevationInterface getElevationInterface = factory.build(GetElevationInterface.class);

        // Only the first location is used; any extra ones are ignored.
        ElevationRequest request = new ElevationRequest(locations[0].getLatitude(), locations[0].getLongitude());

        ElevationResponse response = null;
        // Any invocation exception is logged and swallowed, leaving response null so the callback
        // receives null.
        try {
            response = getElevationInterface.getElevation(request);
        } catch (Exception e) {
            Log.e(TAG, "Failed to invoke echo", e);
        }

        if (response != null) {
            elevationMeters = response.getElevation();
        }
        return elevationMeters;
    }
}
