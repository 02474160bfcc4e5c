/*
 * Callback interface whose call method receives two untyped Objects.
 */
package com.syvovan.domain;

public interface IDorfak2 {
    void call(Object object1, Object object2);
}
