/*
 * Three market constants with no fields or behavior attached.
 */
package com.syvovan.domain;

public enum Market {
    Easyvet,
    Bazar,
    Myket
}
