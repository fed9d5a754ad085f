/*
 * Shows one image from a URL in a zoomable Fresco view. newInstance stores the URL and a position
 * in the arguments, and onCreateView reads them back, names the view for transitions on API 21 and
 * above, and loads the image through a Fresco controller.
 */
package com.dortevel.master.fragment.screen;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.dortevel.master.zoom.ZoomableDraweeView;

public class ImageZoomFragment extends Fragment {
    View rootView;
    ZoomableDraweeView image;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        String IMAGE_URL = getArguments().getString("IMAGE_URL");
        int pos = getArguments().getInt("POS");
        rootView = inflator.inflate(R.layout.image, container, false);
        image = (ZoomableDraweeView) rootView.findViewById(R.id.image_zoom);
        image.setAllowTouchInterceptionWhileZoomed(false);

        if (Build.VERSION.SDK_INT >= 21) {
            // The name joins "transition" with the position, so position 3 gives "transition3"; a
            // shared-element transition needs the same name on the source view.
            String name = new StringBuilder(10).append("transition").append(pos).toString();
            image.setTransitionName(name);
        }
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(IMAGE_URL).build();

        image.setController(controller);

        return rootView;
    }

    /**
     * Arguments go through a Bundle so onCreateView can read the same keys back when the fragment
     * is recreated.
     */
    public static ImageZoomFragment newInstance(String IMAGE_URL, int pos) {

        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_URL", IMAGE_URL);
        bundle.putInt("POS", pos);
        ImageZoomFragment obj = new ImageZoomFragment();
        obj.setArguments(bundle);

        return obj;
    }
}
