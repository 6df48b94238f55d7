/*
 * Pins down the rules of the recording building blocks without running the recorder. It checks how
 * ChunkBuffer keeps and returns chunks and how AudioGainProcessor scales samples. It also checks
 * the exact bytes AudioWriter writes for a WAV file and when SnipLimits allows a snip. Preferences
 * are reset around every test.
 */
package com.dorretec.soundsnip.recording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.audio.AudioData;
import com.dorretec.soundsnip.audio.AudioGainProcessor;
import com.dorretec.soundsnip.storage.audio.AudioWriter;
import com.dorretec.soundsnip.storage.prefs.PrefsHelper;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.storage.prefs.SnipStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    @After
    public void resetPrefs() {
        // PrefsHelper keeps its preferences in a static field, so without clearing it a value set
        // in one test would carry into later ones.
        ReflectionHelpers.setStaticField(PrefsHelper.class, "preferences", null);
    }

    @Test
    public void chunkBufferKeepsTheNewestUpToItsCap() {
        // With a cap of 3, adding chunks 1 to 5 drops 1 and 2. getLatest(n) joins the newest n
        // chunks, oldest first, so 2 gives 4,4,5,5 and 9 is clamped to the 3 held.
        ChunkBuffer buffer = new ChunkBuffer(3);
        for (byte i = 1; i <= 5; i++) {
            buffer.add(new byte[] {i, i});
        }
        assertEquals(3, buffer.getChunkCount());
        assertArrayEquals(new byte[] {4, 4, 5, 5}, buffer.getLatest(2));
        assertArrayEquals(new byte[] {3, 3, 4, 4, 5, 5}, buffer.getLatest(9));
        assertEquals(0, buffer.getLatest(0).length);
        // Lowering the cap drops the oldest chunks at once, leaving only 5. Raising it again keeps
        // what is left, and chunks may differ in length, as the one-byte {6} shows.
        buffer.setMaxChunks(1);
        assertArrayEquals(new byte[] {5, 5}, buffer.getLatest(3));
        buffer.setMaxChunks(4);
        buffer.add(new byte[] {6});
        assertArrayEquals(new byte[] {5, 5, 6}, buffer.getLatest(4));
    }

    @Test
    public void gainRaisesByAtMostTheFactorAndNeverClips() {
        assertArrayEquals(new short[] {2000, -4000, 0}, new AudioGainProcessor(2).process(new short[] {1000, -2000, 0}));
        // The factor is cut so the loudest sample lands on 32767. Here 20000 times 4 would clip,
        // so the factor becomes 32767/20000, about 1.638, and -5000 becomes -8192 after rounding.
        assertArrayEquals(new short[] {32767, -8192}, new AudioGainProcessor(4).process(new short[] {20000, -5000}));
        assertArrayEquals(new short[] {0, 0}, new AudioGainProcessor(4).process(new short[] {0, 0}));
    }

    @Test
    public void wavHeaderDescribesTheData() throws Exception {
        File file = temp.newFile("a.wav");
        assertTrue(AudioWriter.writeWavFile(file.getPath(), new AudioData(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 8000, 16, 2, false)));
        // Expected bytes for 8 data bytes at 8000 Hz with 2 channels of 16 bits. RIFF size is 36 +
        // 8 = 44, byte rate 8000 times 2 times 2 = 32000, block align 2 times 2 = 4, then an
        // 8-byte data chunk, 52 bytes in all.
        ByteBuffer header = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(44)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(8).put(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        assertArrayEquals(header.array(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void snipMayBeTakenWhileSnipsRemainOrPremiumIsUnlocked() {
        Application app = RuntimeEnvironment.getApplication();
        int limit = app.getResources().getInteger(R.integer.daily_sniplimit);
        // isSnipLimited returns true while today's count is below the daily limit and false once
        // the count reaches it; unlocking premium makes it true again at the limit.
        SnipStats.setSnipsCountToday(app, limit - 1);
        assertTrue(SnipLimits.isSnipLimited(app));
        SnipStats.setSnipsCountToday(app, limit);
        assertFalse(SnipLimits.isSnipLimited(app));
        SnipLimits.setPremiumUnlocked(app, true);
        assertTrue(SnipLimits.isSnipLimited(app));
    }
}
