/*
 * Tests three kinds of snip rules with Robolectric: FormatUtils text formatting, StorageUtils
 * choosing an unused file path, and how SoundFileManager orders, refreshes and deletes the files
 * in its folder. The manager test switches the shadowed external-storage state between mounted,
 * read-only and removed to show how each state changes the results.
 */
package com.dorretec.soundsnip.soundfile;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.dorretec.soundsnip.util.FormatUtils;
import com.dorretec.soundsnip.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SnipRulesTest {

    @Test
    public void formatsDurationsAndSanitizesNames() {
        // Durations round to the nearest second. 499 ms gives 00:00 and 500 ms gives 00:01. 59600
        // ms is 59.6 s, which rounds up to a full minute. 3661500 ms rounds to 3662 s, which is 1
        // h 1 min 2 s, and the expected text is 01:02, so the hours are not shown.
        assertEquals("00:00", FormatUtils.formatDuration(499));
        assertEquals("00:01", FormatUtils.formatDuration(500));
        assertEquals("01:00", FormatUtils.formatDuration(59600));
        assertEquals("01:02", FormatUtils.formatDuration(3661500));
        // Every listed special character is dropped when the replacement is empty, but the space
        // is kept.
        assertEquals("abcdefghijklmnop q", FormatUtils.sanitizeFileName("a|b.c@d?e*f<g:h>i+j[k]l'm\\n\"o/p q", ""));
        // The dot counts as a character to replace, so it becomes the given "_".
        assertEquals("x_y", FormatUtils.sanitizeFileName("x.y", "_"));
    }

    @Test
    public void uniqueFilePathCountsUpFromTwo() throws Exception {
        // Each pass checks the path the call returns and then creates that file. The first free
        // name is bare, and later ones get _2 and then _3, so no _1 is ever used.
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        for (String name : new String[] {"rec", "rec_2", "rec_3"}) {
            assertEquals(dir + "/" + name + ".wav", StorageUtils.uniqueFilePath(dir, "rec", ".wav"));
            new File(dir, name + ".wav").createNewFile();
        }
    }

    /**
     * The modification time set here is what the manager sorts by.
     */
    private static File file(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void managerSortsNewestFirstKeepsEntriesOnRefreshAndDeletes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Rules");
        dir.mkdirs();
        file(dir, "a.wav", 1000000L);
        File b = file(dir, "b.wav", 3000000L);
        // The files sort newest first as b then a, so index 1 is a. After c is added, refresh
        // gives b, c, a, and assertSame shows that refresh reuses the same SoundFile object for a
        // rather than building a new one.
        SoundFileManager manager = new SoundFileManager("Rules", context);
        SoundFile kept = manager.getFile(1);
        file(dir, "c.wav", 2000000L);
        manager.refresh();
        assertArrayEquals(new String[] {"b", "c", "a"}, manager.getStrippedNames(".wav"));
        assertSame(kept, manager.getFile(2));

        // b is removed from disk behind the manager's back. deleteAt then reports failure and
        // keeps all three entries.
        b.delete();
        assertFalse(manager.deleteAt(0));
        assertEquals(3, manager.getCount());
        // With read-only storage, deletion is refused even for a file that exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(manager.deleteAt(1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(manager.deleteAt(1));
        assertArrayEquals(new String[] {"b", "a"}, manager.getStrippedNames(".wav"));
        // c leaves the list at once, but the file may vanish from disk later, so this polls for up
        // to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && new File(dir, "c.wav").exists(); i++) Thread.sleep(20);
        assertFalse(new File(dir, "c.wav").exists());

        // With the storage removed, refresh empties the list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        manager.refresh();
        assertEquals(0, manager.getCount());
    }
}
