/*
 * Callback interface whose single call method takes no arguments.
 */
package com.syvovan.domain;

public interface IDorfak0 {
    void call();
}
