/*
 * Stand-in for the PhotoView library (com.github.chrisbanes.photoview), written for this
 * project from the calls its code makes. Not the library's own source. A plain ImageView:
 * it shows the image but offers no pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
