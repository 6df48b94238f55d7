package com.dorretec.soundsnip.soundfile;

import com.annimon.stream.function.IntFunction;

/**
 * Stateless, so one shared instance serves every caller; apply(size) returns a new String array of
 * that size.
 */
final class EmptyArrayFactory implements IntFunction {
    private static final EmptyArrayFactory INSTANCE = new EmptyArrayFactory();

    private EmptyArrayFactory() {
    }

    public static IntFunction getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(int size) {
        return SoundFileManager.newStringArray(size);
    }
}
