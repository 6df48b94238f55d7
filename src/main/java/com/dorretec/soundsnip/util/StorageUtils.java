package com.dorretec.soundsnip.util;

import android.content.Context;
import android.os.Environment;

import com.dorretec.soundsnip.R;

import java.io.File;

/**
 *  @file StorageUtils.java
 *  @brief Util class containing useful functions related to device storage.
 */
public final class StorageUtils {

  /** @brief Returns the universal ONLY-audio path directory on the external storage.
   *         
   *  @warn This function only provides a reference to the directory, it does not
   *        guarantee its existence. isExternalStorageMounted() should be checked, etc.
   */
  public static File getExternalAudioDir(Context context) {
    // Built under the external storage root, not an app-private directory. Callers create it with
    // mkdirs() themselves.
    return new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
        context.getString(R.string.external_storage_audio_path));
  }

  /** @brief Modifies the new file name by adding appropriate suffix numbers if a file
   *         with the desired path, name, and extension already exists.
   *         
   *  @param dirPath  - File directory
   *  @param fileName - File name
   *  @param fileExt  - File extension, including the period (.)
   *  @return The unique file path with appropriate suffixes appended to the name.
   */
  public static String uniqueFilePath(String dirPath, String fileName, String fileExt) {
    // Suffixes start at 2: if "rec.wav" exists the result is "rec_2.wav", then "rec_3.wav", and so
    // on.
    int counter = 2;
    String filePath = dirPath + "/" + fileName + fileExt;

    // Loops until a free name is found. Nothing is created on disk here, so the caller must create
    // the file.
    while (new File(filePath).exists()) {
      filePath = dirPath + "/" + fileName + "_" + counter + fileExt;
      ++counter;
    }

    return filePath;
  }

  /** @brief Returns whether external storage is available for read/write or not */
  public static boolean isExternalStorageMounted() {
    return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
  }
}
