/*
 * Lists the order states, which Order matches by exact constant name when reading the "o" key.
 */
package com.syvovan.domain;

public enum OrderStatus {
    NEW, IN_PROGRESS, DONE, CANCELED, FAILED
}
