/*
 * Callback interface whose call method receives one untyped Object.
 */
package com.syvovan.domain;

public interface IDorfak1 {
    void call(Object object);
}
