package catalog.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.eureka.my.jiet.R;

/**
 * The image of a social post: a BaseImageView that keeps the post image's own shape, given as an
 * Integer[]{width, height} tag under R.string.post_image_height_width_array.
 */
public class SociaIPostImageView extends BaseImageView {

    public SociaIPostImageView(Context context) {
        super(context);
    }

    public SociaIPostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SociaIPostImageView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void getMyJson() {
        super.getMyJson();
        Object size = getTag(R.string.post_image_height_width_array);
        if (size instanceof Integer[]) {
            Integer[] widthHeight = (Integer[]) size;
            if (widthHeight[0] != null && widthHeight[1] != null && widthHeight[0] > 0 && widthHeight[1] > 0) {
                setAspectRatio((float) widthHeight[0] / widthHeight[1]);
            }
        }
    }
}
