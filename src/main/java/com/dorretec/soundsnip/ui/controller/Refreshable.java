package com.dorretec.soundsnip.ui.controller;

/**
 * A class that has a refresh method for users to refresh its contents.
 */
public interface Refreshable {
    /**
     * Refreshes the contents of this class.
     */
    void refresh();
}
