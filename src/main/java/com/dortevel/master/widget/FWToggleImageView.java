/*
 * Shows one image taken from a JSON component held by an ancestor view, sized by that component's
 * width and height and rounded with corner radii from XML attributes. On attach, getMyJson climbs
 * depth parents, takes the ComponentData tag and picks the object at jsonKey. It then builds a
 * Fresco hierarchy with a placeholder and a CircularProgressDrawable as progress bar, and hands
 * the escaped image URL to loadImage. loadImage picks resize targets from the screen width and the
 * component's span, and the listener it gets retries failed loads after clearing disk cache
 * entries. A non-zero action type routes clicks to the shared click handler.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.eureka.my.jiet.R;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

public class FWToggleImageView extends SimpleDraweeView implements FWConstants {
	public ComponentData componentData;
	/**
	 * Image size read from the JSON; only the ratio width / height is used, as the view's aspect
	 * ratio.
	 */
	float width, height;
	public String text = null;
	/**
	 * Number of getParent() steps from this view to the view whose tag holds the ComponentData; 0
	 * means this view's own tag.
	 */
	public int depth = 0;
	public String jsonKey = null;
	/**
	 * Corner radii in pixels: the XML value times screen density, set in readAttributes, and 0
	 * when the view is built without attributes.
	 */
	int bottomLeftRadius = 0;
	int bottomRightRadius = 0;
	int topLeftRadius = 0;
	int topRightRadius = 0;

	/**
	 * The Context-only and hierarchy constructors skip readAttributes, so depth stays 0, jsonKey
	 * null and all radii 0.
	 */
	public FWToggleImageView(Context context) {
		super(context);
	}

	public FWToggleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FWToggleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public FWToggleImageView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on attach because the parent chain that getMyJson climbs exists only once the view
		// sits in a hierarchy.
		getMyJson();
	}

	public void getMyJson() {
		// walk up to the ancestor that carries the component data
		View mParent = this;
		// Each step casts the parent to View, so depth must stay within the real nesting of the
		// layout.
		for (int i = 0; i < depth; i++) {
			mParent = (View) mParent.getParent();
		}

		try {
			componentData = (ComponentData) mParent.getTag();

			if (componentData != null) {
				JSONObject component = componentData.componentJsonObject.optJSONObject(jsonKey);
				if (component != null) {
					String height_value = null;
					try {
						// optString gives an empty string for a missing key, which parseFloat
						// rejects, so a missing or non-numeric height falls back to 50; width
						// below works the same way.
						height_value = component.optString("height");
						height = Float.parseFloat(height_value);
					} catch (NumberFormatException e) {
						height = 50;
					}

					String width_value = null;
					try {
						width_value = component.optString("width");
						width = Float.parseFloat(width_value);

					} catch (NumberFormatException e) {
						width = 50;

					}

				}

				// Fresco takes the radii clockwise from the top-left corner: top-left, top-right,
				// bottom-right, bottom-left.
				RoundingParams roundingParams = new RoundingParams().setCornersRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
				GenericDraweeHierarchyBuilder mGenericDraweeHierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());

				// Type 20 also fits the whole image inside the view; other types keep the
				// builder's default scale type. Both branches share the placeholder, rounding, 500
				// ms fade and circular progress bar.
				if (componentData.component.componentType == 20) {
					setHierarchy(mGenericDraweeHierarchyBuilder
							.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
							.setRoundingParams(roundingParams)
							.setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder),
									ScalingUtils.ScaleType.CENTER_CROP)
							.setFadeDuration(500).setProgressBarImage(new CircularProgressDrawable()).build());

				} else {
					setHierarchy(mGenericDraweeHierarchyBuilder
							.setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.placeholder),
									ScalingUtils.ScaleType.CENTER_CROP).setRoundingParams(roundingParams).setFadeDuration(500)
							.setProgressBarImage(new CircularProgressDrawable()).build());
				}

				// Example: width 300 and height 150 give 2.0, so the view is twice as wide as it
				// is tall.
				setAspectRatio(width / height);
				String imageURi = "";
				Uri imageUri;

				try {
					// The literal text "null" and an empty URL both hide the view; a missing
					// image_url key, or no object at jsonKey, throws and the catch below hides the
					// view as well.
					if (!("null".equals(component.getString("image_url")) || component.getString("image_url").isEmpty())) {

						imageURi = component.getString("image_url");
						// Spaces are percent-encoded before parsing, e.g. "a b.png" becomes
						// "a%20b.png".
						if (imageURi.contains(" ")) {
							imageURi = imageURi.replace(" ", "%20");
						}

						imageUri = Uri.parse(imageURi);
						loadImage(new BaseControllerListener<ImageInfo>() {
							// Kept in this listener instance, and the retry passes the same
							// instance, so the count carries across attempts: values 0 to 3 each
							// allow one retry, giving at most four reloads after the first
							// failure.
							int retryCount = 0;

							@Override
							public void onFailure(String id, Throwable throwable) {
								// drop the cached copies and retry while the network is up
								Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(imageUri.toString()));
								Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(imageUri.toString()));
								boolean isNetworkConnected = AppUtils.isNetworkConnected(getContext());
								if (isNetworkConnected && retryCount <= 3) {
									retryCount++;
									loadImage(this, imageUri);
								}
							}

							@Override
							public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

							}

							@Override
							public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
								if (imageInfo == null) {
									return;
								}
								imageInfo.getQualityInfo();
							}
						}, imageUri);

					} else {

						setVisibility(View.GONE);

					}
				} catch (Exception e) {
					e.printStackTrace();
					setVisibility(View.GONE);

				}

				// optInt yields 0 when action_type_id is missing, and 0 leaves the view without a
				// click listener.
				final int actionTypeId = component.optInt("action_type_id");
				final String actionData = component.optString("action_data");
				final String actionMessage = component.optString("action_message");

				if (actionTypeId != 0) {
					this.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppState.getInstance().shareHelper.handleClick(FWToggleImageView.this, actionTypeId, actionData, actionMessage,componentData,jsonKey);
						}
					});
				}

			}
		} catch (Exception e) {
			// incomplete component data: the view is left as it is
		}
	}

	/**
	 * Reads text, depth and jsonKey from slots 0, 6 and 4 of the shared styleable, then four
	 * corner radii scaled by density, e.g. 8 at density 2.0 gives 16 px. A failure partway leaves
	 * the later fields at their defaults, and each TypedArray is recycled after use.
	 */
	public void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				AppAttrs.Styleable.TextViewPlus);
		try {
			this.text = a.getString(0);
			this.depth = a.getInt(6, 0);
			this.jsonKey = a.getString(4);

		} catch (Exception e) {

		}
		a.recycle();

		a = context.obtainStyledAttributes(attrs,
				AppAttrs.Styleable.SelectableRoundedImageView);

		try {

			this.bottomLeftRadius = (int) (a
					.getInt(3,
							0) * AppUtils.getDensity(getContext()));
			this.bottomRightRadius = (int) (a
					.getInt(6,
							0) * AppUtils.getDensity(getContext()));
			this.topLeftRadius = (int) (a
					.getInt(4,
							0) * AppUtils.getDensity(getContext()));
			this.topRightRadius = (int) (a
					.getInt(7,
							0) * AppUtils.getDensity(getContext()));

		} catch (Exception e) {

		}

		a.recycle();
	}

	/**
	 * Takes the listener and URI as arguments so the retry path can call it again with the same
	 * listener. On screens narrower than the 1080 dimension, and for components other than type
	 * 32, the request is downsampled to a target size; otherwise the URI loads without resize
	 * options.
	 */
	public void loadImage(ControllerListener ctrl, Uri takenUri) {
		if (AppUtils.readScreenWidth() < AppState.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_1080) && componentData.component.componentType != 32) {
			int span;

			try {

				// A span of 2 means a full-screen-width target; any other value, including a
				// missing key read as 0, is treated as 1, and an exception here falls back to 2.
				span = componentData.componentJsonObject.optInt("span");
				if (span != 2) {
					span = 1;
				}
				if (componentData.component.componentType == 32) {
					span = 2;
				}
			} catch (Exception e) {
				span = 2;
			}



			Log.e("URIIMAGE", takenUri.toString());

			int targetWidth = 0;

			int targetHeight = 0;
			// Example with a 720 px wide screen: span 2 targets 720 x 360, span 1 targets 360 x
			// 360.
			if (span == 2) {
				targetWidth = AppUtils.readScreenWidth();
				targetHeight = targetWidth / 2;

			} else {

				targetWidth = AppUtils.readScreenWidth() / 2;

				targetHeight = AppUtils.readScreenWidth() / 2;
			}

			ImageRequest conversionImageRequest = ImageRequestBuilder
					.newBuilderWithSource(takenUri)
					.setResizeOptions(new ResizeOptions(targetWidth, targetHeight)).build();

			// setOldController lets Fresco reuse the current controller instead of starting from a
			// fresh one on every load or retry.
			PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setUri(takenUri).setOldController(getController()).setControllerListener(ctrl).setImageRequest(conversionImageRequest);
			setController(controller.build());

		} else {
			PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setUri(takenUri).setOldController(getController()).setControllerListener(ctrl);
			setController(controller.build());

		}
	}


	/**
	 * Progress ring used as the hierarchy's progress bar image; Fresco drives it through the
	 * drawable level (0 to 10000), which onLevelChange stores before asking for a redraw.
	 */
	private class CircularProgressDrawable extends Drawable {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int level = 0;
		boolean started = false;
		private int minLevel = 0;
		/**
		 * maxLevel * 500 equals 10000, the top of the Drawable level range, and serves as the
		 * divisor for the sweep angle.
		 */
		private int maxLevel = 20;
		Rect bounds;
		int trackColor;
		int progressColor;

		public CircularProgressDrawable() {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			trackColor = AppUtils.parseColorOrDefault("#f7f6f6");
			progressColor = AppUtils.parseColorOrDefault("#bebebe");

		}

		@Override
		public void draw(Canvas canvas) {
			if (!started || level != 0) {
				bounds = this.getBounds();
				int radius = 70;
				// Radius is 70 px unless the bounds are under 160 px in either dimension; then it
				// fits the smaller side minus the 5 px stroke on each edge, e.g. 100 x 200 bounds
				// give (100 - 10) / 2 = 45.
				if (bounds.width() < 160 || bounds.height() < 160) {
					radius = (Math.min(bounds.width(), bounds.height()) - 5 * 2) / 2;
				}
				// The light track circle is drawn first so the darker progress arc paints over it.
				drawTrack(canvas, maxLevel * 500, trackColor, radius);
				drawProgress(canvas, level, progressColor, radius);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// Opacity follows the paint's current color, which is whichever of the two colors was
			// set last.
			return DrawableUtils.getOpacityFromColor(paint.getColor());
		}

		@Override
		protected boolean onLevelChange(int level) {
			this.level = level;
			invalidateSelf();
			return true;
		}

		private void drawTrack(Canvas canvas, int level, int color, int radius) {
			int center_x = bounds.centerX();
			int center_y = bounds.centerY();

			paint.setColor(color);
			canvas.drawCircle(center_x, center_y, radius, paint);

		}

		private void drawProgress(Canvas canvas, int level, int color, int radius) {
			Rect b = this.getBounds();
			// Example: level 5000 gives 360 * 5000 / 10000 = 180 degrees; the arc starts at 270,
			// the top of the circle, and sweeps clockwise.
			int sweep_angle = 360 * level / (maxLevel * 500);

			int center_x = b.centerX();
			int center_y = b.centerY();

			paint.setColor(color);
			canvas.drawArc(new RectF(center_x - radius, center_y - radius, center_x + radius, center_y + radius), 270, sweep_angle, false, paint);
		}
	}

}
