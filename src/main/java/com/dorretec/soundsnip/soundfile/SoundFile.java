/*
 * Wraps a sound file path with a duration and a playback status, and reads its dates from the
 * file's last-modified time on every call. Status starts at 2 (stopped), and setStatus keeps only
 * 1, 2 or 3, logging and ignoring any other value. rename keeps the file in its directory and
 * updates the stored path only if the rename succeeds.
 */
package com.dorretec.soundsnip.soundfile;

import android.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Ordered by last-modified time, newest first.
 */
public class SoundFile implements Comparable<SoundFile> {
    private String path;
    private int duration;
    private boolean ready;
    private int status;

    public SoundFile(String path, int duration) {
        this.path = path;
        this.duration = duration;
        this.status = 2;
        this.ready = true;
    }

    @Override
    public int compareTo(SoundFile another) {
        return this.compareModifiedTime(another);
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return new File(path);
    }

    public int compareModifiedTime(SoundFile file) {
        // The other file's time is compared against this one's, so a newer file sorts first: this
        // modified at 100 and the other at 200 gives a positive result, placing this after it.
        return Long.valueOf(file.getFile().lastModified()).compareTo(this.getFile().lastModified());
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getName() {
        return this.getFile().getName();
    }

    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(this.getFile().lastModified()));
        return cal;
    }

    public boolean isSameDay(SoundFile comp) {
        Calendar cal1 = this.getCalendar();
        Calendar cal2 = comp.getCalendar();

        // Both day-of-year and year must match, so the same calendar date in different years
        // counts as different days.
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public boolean rename(String name) {
        String dir = this.getFile().getParent();
        String newPath = dir + "/" + name;
        boolean success = this.getFile().renameTo(new File(newPath));
        if (success) {
            this.path = newPath;
        }

        return success;
    }

    public int getStatus() {
        return status;
    }

    /**
     *
     * @param status 1 = playing, 2 = stopped, 3 = paused
     */
    public void setStatus(int status) {
        if(status != 1 &&
                status != 3 &&
                status != 2){
            Log.e("MyError", "Status code does not exist for soundfiles.");
        }
        else{
            this.status = status;
        }
    }
}
