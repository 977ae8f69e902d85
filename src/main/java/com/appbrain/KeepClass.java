package com.appbrain;

/**
 * Marks a class whose names must survive shrinking, such as a JavaScript interface.
 */
public interface KeepClass {
}
