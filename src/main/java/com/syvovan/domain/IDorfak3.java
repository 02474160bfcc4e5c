/*
 * Callback interface whose call method receives three untyped Objects.
 */
package com.syvovan.domain;

public interface IDorfak3 {
    void call(Object object1, Object object2, Object object3);
}
