/*
 * Declares an empty public class with no fields or methods.
 */
package com.sellalia.common.app;

public class SdkMarker {
}
