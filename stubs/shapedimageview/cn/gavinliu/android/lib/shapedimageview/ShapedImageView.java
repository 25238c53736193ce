// Stand-in for ShapedImageView (cn.gavinliu): a plain ImageView, no shape clipping.
package cn.gavinliu.android.lib.shapedimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapedImageView extends ImageView {
    public ShapedImageView(Context context) {
        super(context);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
