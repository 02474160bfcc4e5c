package com.syvovan.domain;

/**
 * An entry of LoadApplication's app list; nothing reads its fields yet.
 */
public class App {
}
