/*
 * Declares an empty class with no fields or methods.
 */
package com.syvovan.push;

public class NotificationButtonData {

}
