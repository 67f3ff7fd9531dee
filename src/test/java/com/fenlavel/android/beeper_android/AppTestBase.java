package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavel.android.backend.models.BeepCollection;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Beep;
import com.fenlavel.android.beeperclient.models.Contact;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.fenlavel.android.beeperclient.network.BeeperClientApi;
import com.fenlavel.android.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, which one server per test JVM
 * plays on this machine at the app's backend address. Users are new in each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static BackendServer server;
    static final AtomicInteger numbers = new AtomicInteger((int) (System.currentTimeMillis() % 1000) * 100000);
    protected Context context;
    private final List<Activity> mains = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the app keeps its signed-in user and the history's listener in static fields, which outlive a test
        BeeperApplication.setLoggedUser(null);
        new BeepCollection().setOnChangeListener(null);
        if (server == null) {
            server = new BackendServer(android.net.Uri.parse(context.getString(R.string.backend_url)).getPort());
            server.start();
        }
    }

    /** A friends load still on its way would land in the next test, after it cleared the signed-in user. */
    @After
    public void letFriendsLoadsEnd() throws Exception {
        for (Activity main : mains) {
            final View bar = main.findViewById(R.id.refresh_progress);
            if (bar != null) waitFor(() -> bar.getVisibility() == View.GONE);
        }
    }

    protected static BeeperClientApi api() {
        return BeeperClient.getInstance();
    }

    /** A new 9-digit mobile number. */
    protected static String newNumber() {
        return String.valueOf(700000000 + numbers.incrementAndGet());
    }

    /** Signs a new user up at the backend with a verified number; returns its Authorization. */
    protected String newUser(String mobile) throws Exception {
        String token = api().loginLocal(HelperUtility.getAuthorizationString(false, "user" + mobile, "secret"), "id", "secret").getAccessToken();
        String auth = "Bearer " + token;
        final StatusResponse[] done = new StatusResponse[1];
        api().verifyMobileNo(auth, mobile, "94", 1, new Result(done));
        waitFor(() -> done[0] != null);
        return auth;
    }

    /** Signs the app in as a new user, as the sign-in screen leaves it; returns its Authorization. */
    protected String signInApp(String mobile) throws Exception {
        String auth = newUser(mobile);
        HelperUtility.setSharedPreferencesString("access_token", auth.substring(7));
        HelperUtility.setSharedPreferencesString("verified", "true");
        HelperUtility.setSharedPreferencesString("PUSH_DEVICE_ID", "set");
        return auth;
    }

    /** The user behind auth sends a beep through the backend. */
    protected void send(String auth, int type, String content, String to) throws Exception {
        final StatusResponse[] done = new StatusResponse[1];
        api().beep(auth, type, content, to, new Result(done));
        waitFor(() -> done[0] != null);
    }

    /** The user behind auth uploads these numbers as phone contacts; registered ones become friends. */
    protected void addContacts(String auth, String... mobiles) throws Exception {
        List<Contact> contacts = new ArrayList<>();
        for (String m : mobiles) contacts.add(new Contact("c", "+94" + m));
        final StatusResponse[] done = new StatusResponse[1];
        api().uploadUserContacts(auth, contacts, new Result(done));
        waitFor(() -> done[0] != null);
    }

    /** Plays the push service: hands each push queued for regid to the app as GCM would. */
    protected void deliverPushes(String regid) throws Exception {
        List<Map<String, String>> pushes = server.takePushes(regid);
        assertFalse("no push for " + regid, pushes.isEmpty());
        for (Map<String, String> push : pushes) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            for (Map.Entry<String, String> extra : push.entrySet()) intent.putExtra(extra.getKey(), extra.getValue());
            context.sendBroadcast(intent);
            idle();
            // the system part: run the service the receiver asked for
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        }
    }

    /** The beep that the last push queued for regid announces, fetched as its recipient. */
    protected Beep pushedBeep(String auth, final String regid) throws Exception {
        final List<Map<String, String>> pushes = new ArrayList<>();
        waitFor(() -> pushes.addAll(server.takePushes(regid)));
        final Beep[] beep = new Beep[1];
        api().getBeep(auth, pushes.get(pushes.size() - 1).get("beepid"), new Callback<Beep>() {
            @Override
            public void success(Beep b, Response response) {
                beep[0] = b;
            }

            @Override
            public void failure(RetrofitError error) {
                fail(error.getMessage());
            }
        });
        waitFor(() -> beep[0] != null);
        return beep[0];
    }

    /** Starts the app as the launcher does. */
    protected Activity launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof MainActivity) mains.add(activity);
        idle();
        return activity;
    }

    /** Starts the activity that from (or the application) asked for last. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(intent);
    }

    /** The main screen's toolbar menu, as the user sees it. */
    protected static android.view.Menu menu(Activity main) {
        return ((Toolbar) main.findViewById(R.id.app_bar)).getMenu();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // the clock moves too, so that delayed work (Picasso batches its results) runs
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The texts of the shown views under view. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = (text.getText().length() > 0) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) found.add(shown.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static class Result implements Callback<StatusResponse> {
        final StatusResponse[] into;

        Result(StatusResponse[] into) {
            this.into = into;
        }

        @Override
        public void success(StatusResponse statusResponse, Response response) {
            into[0] = statusResponse;
        }

        @Override
        public void failure(RetrofitError error) {
            fail(error.getMessage());
        }
    }
}
