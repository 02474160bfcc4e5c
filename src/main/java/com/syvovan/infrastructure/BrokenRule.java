package com.syvovan.infrastructure;

/**
 * A rule the server or a validation reports as broken, carried as its text.
 */
public class BrokenRule {
    private String message;

    public BrokenRule(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
