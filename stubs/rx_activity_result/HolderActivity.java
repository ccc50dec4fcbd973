// Stand-in for RxActivityResult's holder activity: a translucent activity that starts the wrapped
// intent for a result, hands the result on and finishes.
package rx_activity_result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HolderActivity extends Activity {

    static final String EXTRA_INTENT = "rx_activity_result.intent";

    interface OnResult {
        void onResult(int resultCode, Intent data);
    }

    /**
     * Set by the subscription that started this activity; used once.
     */
    static OnResult onResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated holder is still waiting for the result of the intent it started before.
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_INTENT), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        OnResult callback = onResult;
        onResult = null;
        callback.onResult(resultCode, data);
    }
}
