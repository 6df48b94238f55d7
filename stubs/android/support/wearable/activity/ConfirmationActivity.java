// Stand-in for the Wear support library (ConfirmationActivity): not served by the registry; shows the message briefly, then finishes.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows {@link #EXTRA_MESSAGE} centred for about 1.5 s and then finishes itself. */
public class ConfirmationActivity extends Activity {

    public static final String EXTRA_ANIMATION_TYPE =
            "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";

    public static final int SUCCESS_ANIMATION = 1;

    private static final long DISPLAY_MILLIS = 1500;

    private Handler handler;
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // EXTRA_ANIMATION_TYPE is never read, so only text shows. The Wear library's
        // ConfirmationActivity plays the success, failure or open-on-phone animation it names.
        text.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        setContentView(text, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(finisher, DISPLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(finisher);
        }
        super.onDestroy();
    }
}
