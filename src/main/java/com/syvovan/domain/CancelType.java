/*
 * Two bare cancellation kinds, TYPE1 and TYPE2, with no fields attached.
 */
package com.syvovan.domain;

public enum CancelType {
    TYPE1,
    TYPE2
}
