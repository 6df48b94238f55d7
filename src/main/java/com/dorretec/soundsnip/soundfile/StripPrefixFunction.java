package com.dorretec.soundsnip.soundfile;

import com.annimon.stream.function.Function;

/**
 * Holds one prefix and strips it from the name of each SoundFile it is applied to.
 */
final class StripPrefixFunction implements Function<SoundFile, String> {
    private final String prefix;

    private StripPrefixFunction(String prefix) {
        this.prefix = prefix;
    }

    public static Function<SoundFile, String> of(String prefix) {
        return new StripPrefixFunction(prefix);
    }

    @Override
    public String apply(SoundFile file) {
        return SoundFileManager.stripPathPrefix(prefix, file);
    }
}
