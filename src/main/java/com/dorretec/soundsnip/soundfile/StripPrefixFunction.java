package com.dorretec.soundsnip.soundfile;

/**
 * Holds one prefix; a(Object) expects a SoundFile and throws ClassCastException for anything else.
 */
final class StripPrefixFunction implements com.a.a.a.b {
    private final String prefix;

    private StripPrefixFunction(String prefix) {
        this.prefix = prefix;
    }

    public static com.a.a.a.b of(String prefix) {
        return new StripPrefixFunction(prefix);
    }

    // cast to SoundFile, since its not a generic function.
    @Override
    public Object a(Object file) {
        return SoundFileManager.stripPathPrefix(prefix, (SoundFile) file);
    }
}
