package com.syvovan.domain;

/**
 * name() is what the server sends and receives; getName() is the Persian label shown.
 */
public enum Gender {
    MALE("مرد"),
    FEMALE("زن");

    private final String name;

    Gender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
