/*
 * Carries a billing response code and a message; any nonzero code counts as failure, and toString
 * gives e.g. "OperationResult: Inventory loaded. (response 0)".
 */
package com.dorretec.soundsnip.billing;

/**
 * The outcome of a billing operation: a store response code (0 = OK) and a message.
 */
public class OperationResult {
    private int response;
    private String message;

    public OperationResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "OperationResult: " + message + " (response " + response + ")";
    }
}
