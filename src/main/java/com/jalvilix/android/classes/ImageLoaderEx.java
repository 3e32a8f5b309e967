/*
 * An empty image loader whose constructor ignores its Context.
 */
package com.jalvilix.android.classes;

import android.content.Context;

public class ImageLoaderEx {

    public ImageLoaderEx(Context context) {
    }

}
