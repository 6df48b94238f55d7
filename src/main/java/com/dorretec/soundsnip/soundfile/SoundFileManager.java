package com.dorretec.soundsnip.soundfile;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.annimon.stream.Stream;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the sound files of one directory on external storage, sorted newest first.
 */
public class SoundFileManager {
    private String directory;
    private ArrayList<SoundFile> soundFiles = new ArrayList<>();
    private Context context;
    private AnalyticsTracker tracker;

    public SoundFileManager(String directoryName, Context context) {
        this.context = context;
        // The application context must be an AnalyticsApplication or this cast throws. The tracker
        // is set before checkStorage, which uses it.
        tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        checkStorage(context);

        // Get the sound file directory on external storage.
        File directoryFile  = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), directoryName);

        // save directory path
        this.directory = directoryFile.getAbsolutePath();

        // create directory if is doesnt exist
        if (!directoryFile.mkdirs() && !directoryFile.isDirectory()) {
            // Reached only when mkdirs failed and no directory exists, since mkdirs also returns
            // false for an existing one. The list then stays empty.
            Toast.makeText(context, "Directory creation failed. Check if ext. storage accessible.", Toast.LENGTH_LONG).show();
        }
        else{
            this.refresh();
        }
    }

    /**
     * Only reports; the constructor continues even when storage is unreadable.
     */
    private void checkStorage(Context context){
        if (!isStorageReadable()) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("SoundFileManagerInit: External storage is not readable.")
                    .build());
            Toast.makeText(context, "External storage is not readable", Toast.LENGTH_LONG).show();
        } else if (!isStorageWritable()) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("SoundFileManagerInit: External storage is not writeable.")
                    .build());
            Toast.makeText(context, "External storage is not writeable", Toast.LENGTH_LONG).show();
        }
    }

    public int indexOf(SoundFile file) {
        return soundFiles.indexOf(file);
    }

    private boolean isStorageWritable() {
        // Writable means mounted read-write; MEDIA_MOUNTED_READ_ONLY counts as readable only.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private boolean isStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * Read the storage directory to get all files and load them as files array.
     */
    public void refresh() {
        if (!isStorageReadable()) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("SoundFileManagerOn refresh: External storage is not write able.")
                    .build());
            // Unreadable storage empties the list, so indexes from earlier calls no longer apply.
            soundFiles.clear();
            Toast.makeText(context, "External storage is not readable", Toast.LENGTH_LONG).show();
        }

        else{
            ArrayList<SoundFile> list = new ArrayList<>();
            File mediaStorageDir = new File(directory);
            File[] foundFiles = mediaStorageDir.listFiles();

            // An unlistable directory leaves the previous list as it was; an empty one empties it.
            if(foundFiles == null){
                // directory not readable, nothing to do here
            }
            else {
                // Every entry becomes a SoundFile, subdirectories included. Existing objects are
                // reused by path so their duration and playback status survive.
                for(File internalFile : foundFiles){
                    SoundFile existingSoundFile = findByPath(internalFile.getAbsolutePath());
                    if(existingSoundFile != null){
                        // the soundfile already exists, so add it to the collection,
                        // to prevent our ui actor to loose all its data (might currently play sound)
                        list.add(existingSoundFile);
                    }
                    else{
                        // new soundfile added, so create it.
                        list.add(new SoundFile(internalFile.getAbsolutePath(), -1));
                    }
                }
                // list contains updated files (new ones plus old ones from internal storage)
                soundFiles = list;
                // Uses SoundFile.compareTo, so the newest file ends at index 0 and positions can
                // shift on every refresh.
                Collections.sort(soundFiles);
            }
        }
    }

    /**
     * Iterate all soundfiles managed by this instance, and compare the paths for identity
     * @return existing file if existing, otherwise null
     */
    private SoundFile findByPath(String path){
        // Linear search per file, so refresh costs O(n²) in the number of files.
        if(soundFiles != null){
            for(int i = 0; i < soundFiles.size(); i++){
                if(soundFiles.get(i).getPath().equals(path)){
                    return soundFiles.get(i);
                }
            }
            return null;
        }
        else return null;
    }

    /**
     * Maps all sound files to their names with the given prefix stripped.
     *
     * @see StripPrefixFunction#apply(SoundFile)
     * @param prefix prefix to remove from each name
     * @return array of the stripped names
     */
    public String[] getStrippedNames(String prefix) {
        return Stream.of(soundFiles).map(StripPrefixFunction.of(prefix)).toArray(EmptyArrayFactory.getInstance());
    }

    static String stripPathPrefix(final String prefix, SoundFile file) {
        // Every occurrence of prefix is removed, not only a leading one; prefix "rec" turns
        // "rec_rec1.3gp" into "_1.3gp".
        return file.getName().replace(prefix , "");
    }

    static String[] newStringArray(int size) {
        return new String[size];
    }

    /**
     * @return the amount of soundfiles recorded.
     */
    public int getCount(){
        return soundFiles.size();
    }

    /**
     * Delete sound file, update array
     * @param i to pos
     * @return success
     */
    public boolean deleteAt(int i) {

        // if storage unavailable, fail early
        if (!isStorageWritable()) {
            // Returns false without touching the list when storage is not mounted read-write.
            return false;
        }

        // if file now non-existent, fail
        final File file = soundFiles.get(i).getFile();
        // An index out of range throws from get above. A missing file or a directory returns false
        // and keeps the entry.
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        // remove from array
        soundFiles.remove(i);

        // Deleted before returning, so a refresh right after no longer lists the file.
        return file.delete();
    }

    /**
     * @param i position in the list
     * @return sound file
     */
    public SoundFile getFile(int i){
        // Indexes follow the sorted list and shift after refresh or deleteAt.
        return soundFiles.get(i);
    }

}
