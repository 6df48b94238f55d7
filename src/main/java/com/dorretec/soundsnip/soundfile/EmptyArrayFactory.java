package com.dorretec.soundsnip.soundfile;

import com.annimon.stream.function.IntFunction;

/**
 * Stateless, so one shared instance serves every caller; apply(size) returns a new String array of
 * that size.
 */
final class EmptyArrayFactory implements IntFunction<String[]> {
    private static final EmptyArrayFactory INSTANCE = new EmptyArrayFactory();

    private EmptyArrayFactory() {
    }

    public static IntFunction<String[]> getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] apply(int size) {
        return SoundFileManager.newStringArray(size);
    }
}
