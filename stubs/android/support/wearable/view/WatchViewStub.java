// Stand-in for the Wear support library (WatchViewStub): not served by the registry; inflates the android:layout attribute into itself.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** A frame that inflates the layout named by its {@code android:layout} attribute once attached. */
public class WatchViewStub extends FrameLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Called once the stub's layout has been inflated. */
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int layoutResId;
    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context) {
        this(context, null);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:layout is read. The Wear library's WatchViewStub instead picks between its
        // rectLayout and roundLayout attributes by screen shape.
        layoutResId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "layout", 0);
    }

    /** Sets the listener; it is called at once if the layout is already inflated. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener l) {
        listener = l;
        if (inflated) {
            if (l != null) {
                l.onLayoutInflated(this);
            }
        } else if (isAttachedToWindow()) {
            inflateOnce();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflateOnce();
    }

    private void inflateOnce() {
        if (inflated) {
            return;
        }
        inflated = true;
        if (layoutResId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        }
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }
}
