package com.dorretec.soundsnip.util;

import android.content.Context;
import android.os.Build;

import com.dorretec.soundsnip.R;

/** @file AppUtils.java
 *  @brief General purpose (system) utils
 */
public final class AppUtils {

  /** @brief Returns the appropriate icon resource id to use for notifications */
  public static int getIconResId(Context context) {
    // From Lollipop onward the silhouette drawable is used. Older releases fall back to the
    // launcher icon from the application info.
    return (isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
        ? R.drawable.icon_silhouette
        : context.getApplicationInfo().icon;
  }

  /** @brief Returns the app's base64-encoded public key. */
  public static String getPublicKey() {
    return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
  }

  /** @brief Returns true if the current API version running on the device
   *         is equal to or newer than the one passed in
   *         
   * @param apiVersion The API version to check
   */
  public static boolean isSdkAtLeast(int apiVersion) {
    return Build.VERSION.SDK_INT >= apiVersion;
  }

  /** @brief Returns the name the app is called in this context */
  public static String getAppLabel(Context context) {
    // The label is resolved through its resource id, so the manifest label must be given as a
    // string resource.
    return context.getString(context.getApplicationInfo().labelRes);
  }
}
