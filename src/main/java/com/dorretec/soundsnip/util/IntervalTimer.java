package com.dorretec.soundsnip.util;

/** @file IntervalTimer.java
 *
 *  @brief Utility class that provides a rythmic "tick" with which to perform
 *         periodic (interval based) operations.
 */
public class IntervalTimer
{
  /* Length of time between ticks, in the same unit as the times passed to tick() */
  private long interval        = -1;
  private long nextDue         = -1;
  private long startTime       = -1;
  private boolean fired        = false;
  private long lastTime        = -1;

  public IntervalTimer(long intervalMillis) {
    this.interval = intervalMillis;
  }

  /** @brief Returns true if a full interval has passed since the last due tick.
   *
   *  @param nowMillis - Current time
   */
  public boolean tick(long nowMillis)
  {
    boolean ret = fired;
    lastTime = nowMillis;

    if (startTime == -1) {
      startTime = nowMillis;
    }

    // The first call only anchors the schedule, so it never reports a tick.
    if (nextDue == -1) {
      nextDue = nowMillis;
    } else {
      if ((nowMillis - nextDue) >= interval) {
        ret = true;
        // Advances by one interval rather than to now, so a late caller catches up one tick per
        // call. With interval 100 and anchor 0, two calls at 250 both fire.
        nextDue += interval;
      } else {
        ret = false;
      }
    }

    return ret;
  }
}
