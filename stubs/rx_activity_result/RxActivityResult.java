// Stand-in for RxActivityResult (RxJava 1 line): starts an intent for a result from HolderActivity
// and emits the result, with the caller's current instance, to an rx.Observable.
package rx_activity_result;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import rx.Observable;

public final class RxActivityResult {

    /**
     * The activity last created or resumed, other than HolderActivity. A result goes to this
     * instance when it is of the caller's class, so a recreated caller still receives it.
     */
    private static Activity current;

    private RxActivityResult() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                track(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                track(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current == activity) {
                    current = null;
                }
            }
        });
    }

    private static void track(Activity activity) {
        if (!(activity instanceof HolderActivity)) {
            current = activity;
        }
    }

    public static <T extends Activity> Builder<T> on(T activity) {
        return new Builder<>(activity, activity);
    }

    public static <T extends Fragment> Builder<T> on(T fragment) {
        return new Builder<>(fragment, fragment.getActivity());
    }

    public static class Builder<T> {

        private final T ui;
        private final Activity host;

        Builder(T ui, Activity host) {
            this.ui = ui;
            this.host = host;
        }

        /**
         * On subscription HolderActivity is started for the intent; its result is emitted once and
         * the stream completes.
         */
        public Observable<Result<T>> startIntent(Intent intent) {
            return Observable.unsafeCreate(subscriber -> {
                HolderActivity.onResult = (resultCode, data) -> {
                    subscriber.onNext(new Result<>(currentUI(), resultCode, data));
                    subscriber.onCompleted();
                };
                Activity from = current != null ? current : host;
                from.startActivity(new Intent(from, HolderActivity.class)
                        .putExtra(HolderActivity.EXTRA_INTENT, intent));
            });
        }

        @SuppressWarnings("unchecked")
        private T currentUI() {
            if (ui instanceof Fragment) {
                if (current instanceof FragmentActivity) {
                    for (Fragment fragment : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                        if (fragment.getClass() == ui.getClass()) {
                            return (T) fragment;
                        }
                    }
                }
            } else if (current != null && current.getClass() == ui.getClass()) {
                return (T) current;
            }
            return ui;
        }
    }
}
