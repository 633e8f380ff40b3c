/*
 * Plain stand-in for android-gif-drawable's GifImageView, whose decoder is native code that can't load on the JVM:
 * an ImageView, which shows the image it is given as it stands.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
