/*
 * Holds the tag string the models pass to Android Log calls.
 */
package com.jalvilix.android.models;

public interface Constants {
	final static String LOG = "com.jalvilix.android";
}
