/*
 * Matches strings equal to the value given to of, case-sensitively; RenameDialog uses it to find
 * duplicate names.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import com.annimon.stream.function.Predicate;

/**
 * A predicate that checks for string equality.
 */
final class StringEqualsPredicate implements Predicate<String> {

    private final String value;

    private StringEqualsPredicate(final String value) {
        this.value = value;
    }

    public static Predicate<String> of(final String value) {
        return new StringEqualsPredicate(value);
    }

    @Override
    public boolean test(final String object) {
        // A null tested string yields false.
        return value.equals(object);
    }
}
