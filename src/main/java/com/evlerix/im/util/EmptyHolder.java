/*
 * Declares an empty class with no fields or methods.
 */
package com.evlerix.im.util;

public class EmptyHolder {
}
