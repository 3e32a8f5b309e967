/*
 * Declares an empty model class with no fields or methods.
 */
package com.jalvilix.android.models;

public class GeoFence {

}
