/*
 * Declares an empty class that holds no state and no behavior.
 */
package com.jalvilix.android.models;

public class Logger {

}
