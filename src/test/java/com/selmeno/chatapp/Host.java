package com.selmeno.chatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selmeno.chatapp.data.AppPreferences;
import com.selmeno.chatapp.firebase.data.FirebaseChatAppApi;

import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plays Android's part in tests: starts the activities the app asks for, stops the one a new
 * screen covers and brings it back when that screen finishes, hands results back to the activity
 * that asked, and runs the main looper while background work finishes.
 */
public final class Host {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private static ShadowActivity.IntentForResult outside;
    private static Activity asker;
    // An error that no stream of the app handles ends its process on a device.
    private static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    static {
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as a tap on the app icon does, and settles. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        return start(main.setClassName(app(), info.activityInfo.name));
    }

    /** Starts the activity an intent names and runs until the screen settles. */
    public static Activity start(Intent intent) {
        stack.clear();
        requests.clear();
        outside = null;
        open(own(intent), null);
        return run();
    }

    /** Runs the main looper and follows starts and finishes until nothing is left to do. */
    public static Activity run() {
        for (int round = 0; round < 20; round++) {
            settle();
            // Every start is listed here, a plain one with request code -1.
            ShadowActivity.IntentForResult next =
                    stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app()).getNextStartedActivity();
                Intent intent = own(next.intent);
                if (intent == null) {
                    // Another app's screen, or the system's: the test answers it as they would.
                    outside = next;
                    asker = top();
                    break;
                }
                if (!reuse(intent)) {
                    open(intent, next);
                }
                continue;
            }
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    // A screen that finished as it started another one ends under it.
                    stack.remove(i).stop().destroy();
                    requests.remove(i);
                }
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                close();
                continue;
            }
            break;
        }
        return stack.isEmpty() ? null : top();
    }

    /** The intent of a request to another app that waits for the test's answer, or null. */
    public static Intent asked() {
        return outside == null ? null : outside.intent;
    }

    /** Answers the waiting request as the other app would, then runs on. */
    public static Activity answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = outside;
        outside = null;
        shadowOf(asker).receiveResult(request.intent, resultCode, data);
        return run();
    }

    /** Answers the waiting permission request as the person does, then runs on. */
    public static Activity answerPermissions(boolean grant) {
        String[] names = outside.intent.getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        }
        int requestCode = outside.requestCode;
        outside = null;
        asker.onRequestPermissionsResult(requestCode, names, results);
        return run();
    }

    /** The intent made explicit when one of this app's activities takes it, else null. */
    private static Intent own(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(app().getPackageName()) ? intent : null;
        }
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) {
            return null;
        }
        return new Intent(intent).setClassName(app(), info.activityInfo.name);
    }

    public static Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Pauses the screen on top, starts the new one over it and stops the one it covers. */
    private static void open(Intent intent, ShadowActivity.IntentForResult request) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requests.add(request);
            if (below != null && !translucent(top())) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands the intent to the singleTop screen of its class (launch mode or flag) on top, or under
     * the top with FLAG_ACTIVITY_CLEAR_TOP, which ends the screens over it. False when none takes it.
     */
    private static boolean reuse(Intent intent) {
        int at = -1;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = clearTop ? 0 : stack.size() - 1; i < stack.size(); i++) {
            at = stack.get(i).get().getComponentName().equals(intent.getComponent()) ? i : at;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (at < 0 || !singleTop) {
            return false;
        }
        ActivityController<? extends Activity> target = stack.get(at);
        stack.get(stack.size() - 1).pause();
        if (at < stack.size() - 1) {
            target.restart();
        }
        target.newIntent(intent).resume();
        while (stack.size() > at + 1) {
            requests.remove(requests.size() - 1);
            stack.remove(stack.size() - 1).stop().destroy();
        }
        return true;
    }

    /** Pauses the finished screen, brings back the one below with its result, then ends it. */
    private static void close() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
        Activity finished = done.get();
        done.pause();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (!translucent(finished)) {
                below.restart();
            }
            if (request != null && request.requestCode >= 0) {
                shadowOf(top()).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            below.resume();
        }
        done.stop().destroy();
    }

    /** A translucent screen leaves the one below it visible: that one is paused, not stopped. */
    private static boolean translucent(Activity activity) {
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = attributes.getBoolean(0, false);
        attributes.recycle();
        return translucent;
    }

    /**
     * Ends the app's process after a test, as Android does between runs: the app keeps its
     * preferences wrapper and the open chat in static fields, FileProvider the folders of the app
     * it served and ButterKnife whether a click is still being debounced, which would outlive the
     * test's App. Its connection to the database ends with it. A stream error that the app left
     * unhandled, which would have ended the process earlier, fails the test.
     */
    public static void endProcess() {
        try {
            java.lang.reflect.Field field = AppPreferences.class.getDeclaredField("rxPreferences");
            field.setAccessible(true);
            field.set(null, null);
            field = FileProvider.class.getDeclaredField("sCache");
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
            field = DebouncingOnClickListener.class.getDeclaredField("enabled");
            field.setAccessible(true);
            field.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ChatFirebaseMessagingService.activeChatId = null;
        FirebaseDatabase.getInstance().goOffline();
        if (!crashes.isEmpty()) {
            Throwable crash = crashes.get(0);
            crashes.clear();
            throw new AssertionError("the app crashed", crash);
        }
    }

    /** Runs the main looper for a few seconds of clock while background threads finish. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Signs in as sign-up does: the app's api asks for a code and verifies the one the SMS carries. */
    public static String signIn(String phone) {
        FirebaseChatAppApi api = new FirebaseChatAppApi(false);
        String[] id = new String[1];
        api.requestVerification(phone, "").subscribe(sent -> id[0] = sent.getVerificationId());
        settle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        api.signIn(id[0], sms.get(sms.size() - 1).msg.replaceAll("\\D", "")).subscribe(done -> { });
        settle();
        return phone;
    }

    /** Reads the server's value at a path, as the app's single reads do. */
    public static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return value[0];
    }

    /** The view under root that shows the text, or null. */
    public static View view(View root, String text) {
        View found = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = view(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    /** Taps the list row that shows the text and follows the app to the next screen. */
    public static Activity tapRow(Activity activity, String text) {
        View row = view(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return run();
    }

    /** The texts a person sees on the activity's screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
