package com.quavotia.randomchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.UserResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/**
 * Shared by the tests: the backend stand-in on this machine, clean stand-ins, stored users, and
 * idling the main looper until an asynchronous answer came.
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the backend once and empties it, the database and the sign-in. */
    public static void reset() {
        if (server == null) server = BackendServer.start(8089);
        server.reset();
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
    }

    public static DrService service() {
        return ApiUtils.getClient().create(DrService.class);
    }

    /** Creates a user on the backend for the api key, as another device would. */
    public static UserResponse createUser(String apiKey, String name, String gender, String coins, boolean isPrivate) throws IOException {
        return service().createUpdateUser(apiKey,
                new UserUpdateRequest(gender, name, "null", "device", isPrivate, false, false, 1, coins), 0).execute().body();
    }

    /** Signs in as the app does and stores a backend user for that uid as the logged-in user. */
    public static UserResponse signInUser(String name, String gender, String coins) throws IOException {
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserResponse user = createUser(uid, name, gender, coins, false);
        SharedPreferenceUtil preferences = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        preferences.setStringPreference("api key", uid);
        Helper.setLoggedInUser(preferences, user);
        return user;
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no backend call is in flight and every answer was handled. */
    public static void idleUntilAnswered() {
        OkHttpClient http = (OkHttpClient) ApiUtils.getClient().callFactory();
        idleUntil(() -> http.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Binds a new row of the list to item {@code first} and, once that bind's answer waits on the
     * main looper, to item {@code second}, as a recycled row is; then runs the work queued before
     * the second bind, that stale answer included.
     */
    @SuppressWarnings("unchecked")
    public static RecyclerView.ViewHolder rebindBeforeAnswer(RecyclerView list, int first, int second) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(first));
        idleUntilAnswered();
        OkHttpClient http = (OkHttpClient) ApiUtils.getClient().callFactory();
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int before = queue.internalGetSize();
        adapter.bindViewHolder(row, first);
        long end = System.currentTimeMillis() + 10000;
        while (http.dispatcher().runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.yield();
        }
        int queued = queue.internalGetSize();
        adapter.bindViewHolder(row, second);
        for (int i = before; i < queued; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        return row;
    }

    /** The screen that the activity started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
