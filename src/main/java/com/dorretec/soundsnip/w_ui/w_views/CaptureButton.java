package com.dorretec.soundsnip.w_ui.w_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.w_audiorecording.AudioLevelSource;

/**
 * Capture button that paints an animated background behind the actual button: an arc animation
 * while that is active, otherwise rings driven by the current audio level.
 */
public class CaptureButton extends RelativeLayout {

  private Paint lightPaint;
  private Paint paint;
  private RingRenderer ring;
  private ArcRenderer arc;
  private AudioLevelSource levelSource;

  public CaptureButton(Context context) {
    super(context);
    // Both constructors inflate the button layout into this view before init, so onLayout can find
    // the inner button.
    inflate(getContext(), R.layout.button_capture, this);

    init();
  }

  public CaptureButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(getContext(), R.layout.button_capture, this);

    init();
  }

  private void init() {
    // Otherwise onDraw doesn't get called.
    setWillNotDraw(false);

    // ring rendering needs
    lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    lightPaint.setColor(getResources().getColor(R.color.light_greenish));
    lightPaint.setStyle(Paint.Style.FILL);

    // center circle needs
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(getResources().getColor(R.color.greenish));
    paint.setStyle(Paint.Style.FILL);

    // Normal rendering.
    ring = new RingRenderer();
    arc = new ArcRenderer();

    levelSource = AudioLevelSource.getInstance();
  }

  private int getBackgroundColor() {
    // A background that is not a plain color clears to 0, which is fully transparent.
    return getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor()
        : 0;
  }
  
  public void resetArc() {
    arc.reset();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    // Clear with background color.
    canvas.drawColor(getBackgroundColor());
    
    // Ring drawing, either active or arc rendering.
    if (arc.isActive()) {
      arc.draw(canvas, lightPaint);
    } else {
      // The audio level is truncated to an int before it drives the ring.
      ring.draw(canvas, (int) levelSource.getLevel(), lightPaint);
    }
    
    // Each frame schedules the next redraw about 16 ms later (roughly 60 fps). This keeps the ring
    // and arc animating without an external timer.
    postInvalidateDelayed(16);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Sizes are read here because the button's dimensions are only known after layout.
    View button = findViewById(R.id.button_invoke_capture);
    
    // Sync center circle radius to button size
    int cR = (int) (Math.min(button.getWidth(), button.getHeight()) * .81f * .5f);
    // half the smaller dimension of this view
    int maxR = Math.min(getWidth(), getHeight()) / 2;
    // The arc hugs the button: for an 80-pixel smaller side, minR is 40, giving an 80x80 square
    // around the button's center.
    int minR = Math.min(button.getWidth(), button.getHeight()) / 2;

    float x = button.getX() + button.getWidth() / 2;
    float y = button.getY() + button.getHeight() / 2;

    ring.configure(x, y, cR, maxR, 10000);

    arc.setBounds(new RectF(x - minR, y - minR, x + minR, y + minR));
  }

  @Override
  public void setOnClickListener(View.OnClickListener call) {
    // The listener goes to the inner button, so taps on the ring area around it do nothing.
    findViewById(R.id.button_invoke_capture).setOnClickListener(call);
  }
}
