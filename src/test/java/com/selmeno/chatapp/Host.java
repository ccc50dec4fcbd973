package com.selmeno.chatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays Android's part in tests: starts the activities the app asks for, hands results back to
 * the activity that asked, and runs the main looper while background work finishes.
 */
public final class Host {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private static ShadowActivity.IntentForResult outside;
    private static Activity asker;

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
                open(intent, next);
                continue;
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

    private static void open(Intent intent, ShadowActivity.IntentForResult request) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requests.add(request);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void close() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
        Activity finished = done.get();
        if (request != null && request.requestCode >= 0 && !stack.isEmpty()) {
            shadowOf(top()).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        done.pause().stop().destroy();
    }

    /**
     * Ends the app's process after a test, as Android does between runs: the app keeps its
     * preferences wrapper and the open chat in static fields, FileProvider the folders of the app
     * it served and ButterKnife whether a click is still being debounced, which would outlive the
     * test's App. Its connection to the database ends with it.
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
        api.removeMember(id[0], sms.get(sms.size() - 1).msg.replaceAll("\\D", "")).subscribe(done -> { });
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
