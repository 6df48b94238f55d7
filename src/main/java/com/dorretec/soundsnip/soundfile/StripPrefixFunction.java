package com.dorretec.soundsnip.soundfile;

import com.annimon.stream.function.Function;

/**
 * Holds one prefix; apply(Object) expects a SoundFile and throws ClassCastException for anything else.
 */
final class StripPrefixFunction implements Function {
    private final String prefix;

    private StripPrefixFunction(String prefix) {
        this.prefix = prefix;
    }

    public static Function of(String prefix) {
        return new StripPrefixFunction(prefix);
    }

    // cast to SoundFile, since its not a generic function.
    @Override
    public Object apply(Object file) {
        return SoundFileManager.stripPathPrefix(prefix, (SoundFile) file);
    }
}
