package com.dorretec.soundsnip.soundfile;

/**
 * Stateless, so one shared instance serves every caller; a(size) returns a new String array of
 * that size.
 */
final class EmptyArrayFactory implements com.a.a.a.c {
    private static final EmptyArrayFactory INSTANCE = new EmptyArrayFactory();

    private EmptyArrayFactory() {
    }

    public static com.a.a.a.c getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(int size) {
        return SoundFileManager.newStringArray(size);
    }
}
