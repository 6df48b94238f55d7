package com.dorretec.soundsnip.util;

import java.util.Calendar;
import java.util.Locale;

public final class FormatUtils {

  /* Regex patterns of the characters that are invalid in file names
   * and need to be replaced.
   */
  private static final String[] INVALID_FILENAME_CHARS = {
       "\\|",  "\\.",  "@",  "\\?", "\\*",
       "<",    ":",    ">",  "\\+", "\\[",
       "\\]",  "'",    "\\\\", "\"",  "/"
  };


  /** Rounds an integer to the given power of ten
   *
   *  @param  num - Number to round
   *  @param  placeL - Power of ten to round to
   *  @return Rounded int
   */
  private static int roundTo(int num, int placeL) {
      // Example: roundTo(61500, 3) gives 62000. A negative placeL rounds to fractions and is
      // truncated by the int cast.
      return (int)(Math.round(num / Math.pow(10, placeL)) * Math.pow(10, placeL));
  }


  /** @brief Returns the current date and time in short, locale-formatted style */
  public static String currentDateTime() {
    // A single Calendar instance means the date and time come from the same instant.
    Calendar cal = Calendar.getInstance();
    StringBuilder builder = new StringBuilder();
    builder.append(formatLocalizedDate(cal));
    builder.append(" ").append(formatTime(cal));
    return builder.toString();
  }


  /** @brief Returns a duration formatted as mm:ss
   *
   *  @param localDuration - Duration in milliseconds
   *  @return String formatted
   */
  public static String formatDuration(int localDuration) {
      StringBuilder builder = new StringBuilder();
      // Rounds to the nearest second and drops whole hours. 3,661,500 ms becomes 61,500, then
      // 62,000, then "01:02"; 59,600 ms gives "01:00".
      int minutes = roundTo(localDuration % 3600000, 3) / 60000;
      int seconds = roundTo(localDuration % 3600000, 3) % 60000 / 1000;
      builder.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
      return builder.toString();
  }


  /** @brief Replaces forbidden characters in a String
   *         destined to be used as a filename
   *
   *  @param origFileName
   *  @param replaceWith - A string to replace the illegal characters with
   *  @return A new sanitized String
   */
  public static String sanitizeFileName(String origFileName, String replaceWith) {
    String newFileName = origFileName;
    // replaceWith is a regex replacement string, so "$" or "\" in it are treated specially. Dots
    // are replaced too, so any extension must be appended after sanitizing.
    for (String str : INVALID_FILENAME_CHARS) { newFileName = newFileName.replaceAll(str, replaceWith); }
    return newFileName;
  }


  /** @brief Returns a locale-formatted string of a date object in the default DateFormat style */
  public static String formatDate(java.util.Calendar date) {
    return java.text.SimpleDateFormat.getDateInstance().format(date.getTime());
  }


  /** @brief Returns a short locale-formatted string of a date object for the default locale */
  public static String formatLocalizedDate(java.util.Calendar date) {
    Locale locale = Locale.getDefault();
    return java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.SHORT, locale)
               .format(date.getTime());
  }


  /** @brief Returns a short locale-formatted time string of a date object for the default locale */
  public static String formatTime(java.util.Calendar date) {
    Locale locale = Locale.getDefault();
    return java.text.SimpleDateFormat.getTimeInstance(java.text.SimpleDateFormat.SHORT, locale)
               .format(date.getTime());
  }
}
