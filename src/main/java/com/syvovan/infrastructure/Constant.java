/*
 * Holds a shared base address in a public, mutable static field.
 */
package com.syvovan.infrastructure;

public class Constant {

    public static String DORFAK_DOMAIN = "http://studio.example";

}
