/*
 * Holds one mutable int in a public field, so the value can be updated where a local int could not
 * be reassigned.
 */
package com.sellalia.common.basenew;

public class IntHolder {
    public int value;
}
