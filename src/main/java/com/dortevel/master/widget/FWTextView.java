/*
 * A TextView that fills itself on each attach from the JSON of an ancestor's ComponentData, either
 * as an HTML string or as an object carrying text, colour, size and a click action. The JSON key
 * and how many parents up the ancestor sits come from layout attributes. An object with an action
 * gets a click handler that passes it to AppState's share helper, and can make an already
 * clickable ancestor forward its clicks here, reading that ancestor's listener by reflection. The
 * text type picks the theme size, colour and boldness used when the JSON gives none.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.global.AppState;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class FWTextView extends TextView implements FWConstants {
	public int parentDepth;
	public String jsonKey;
	View ancestor;
	ComponentData componentHolder;
	String textType;
	Context context;
	/**
	 * Whether the layout's typeface was bold when the text type matched; reapplied after JSON text
	 * is set.
	 */
	boolean bold;
	// defaults
	private int fontSize,
			textColor;

	public FWTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initContext(context, attrs);
	}

	public FWTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initContext(context, attrs);
	}

	public FWTextView(Context context) {
		super(context);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		applyJson(parentDepth);
	}

	/**
	 * depth counts getParent steps. A JSON object under jsonKey goes to setText(JSONObject);
	 * anything else is read as a string, so a missing key gives an empty string and hides the
	 * view.
	 */
	public void applyJson(int depth) {
		ancestor = this;
		for (int i = 0; i < depth; i++)
			ancestor = (View) ancestor.getParent();
		try {
			this.componentHolder = (ComponentData) ancestor.getTag();
			if (this.componentHolder != null && componentHolder.componentJsonObject != null) {
				JSONObject holder = componentHolder.componentJsonObject;
				if (holder != null) {
					if (holder.optJSONObject(jsonKey) == null) {
						setHtmlText(holder.optString(jsonKey), 0);
					} else {
						setText(holder.optJSONObject(jsonKey));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setHtmlText(String text, int fontSize) {
		this.setText("");
		// Empty text hides the view; text shows it again, so a reused view follows each render.
		if (text == null) {
			this.setVisibility(GONE);
		} else {
			try {
				// The literal string "null", which org.json returns for a JSON null, also hides
				// the view.
				if (!"null".equals(text) && text.length() > 0) {
					this.setVisibility(VISIBLE);
					this.setText(Html.fromHtml(text));
					// The raw HTML, not the rendered text, becomes the form key.
					this.componentHolder.formComponentKey = text;
				} else {
					this.setVisibility(GONE);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setText(JSONObject fontObject) {
		this.setText("");
		if (fontObject == null) {
			this.setVisibility(GONE);
		} else {
			try {
				int actionTypeId;
				String actionData;
				String actionMessage;
				String text = fontObject.optString("text");
				if (!"null".equals(text) && text.length() > 0) {
					this.setVisibility(VISIBLE);
					// A colour of 0 keeps the previous textColor; a parsed colour replaces the
					// field, so it carries into later renders of this view.
					int fontColor = AppUtils.parseColorOrDefault(fontObject.optString("font_color"));
					if (fontColor != 0) {
						textColor = fontColor;
					}
					this.setTextColor(textColor);
					try {
						// A missing font_size keeps the field's value, at first the theme size; a
						// given size also stays in the field for later renders.
						fontSize = fontObject.optInt("font_size", fontSize);
					} catch (Exception e) {

					}
					this.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							AppUtils.scaleByDeviceRatio(fontSize));
					this.setText(text);
					this.componentHolder.formComponentKey = text;
					// Restores bold, since the layout's typeface is not reapplied from the JSON.
					if (bold) {
						this.setTypeface(Typeface.DEFAULT_BOLD);
					}
				} else {
					this.setVisibility(GONE);
				}

				// The action is read even when the text is empty and the view hidden.
				actionTypeId = fontObject.optInt("action_type_id");
				actionData = fontObject.optString("action_data");

				actionMessage = fontObject.optString("action_message");
				// Any non-zero action type makes the view clickable; the handler gets this view,
				// the captured action values, the holder and the key.
				if (actionTypeId != 0) {
					this.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppState.getInstance().shareHelper.handleClick(FWTextView.this, actionTypeId, actionData,
									actionMessage, componentHolder, jsonKey);
						}
					});

					// A clickable ancestor forwards its clicks to this view
					if (actionData != null && !actionData.isEmpty() && ancestor != null) {
						try {
							View.OnClickListener listener = findClickListener(ancestor);
							if (listener != null) {
								// Applies only when the ancestor already has a click listener. The
								// ComponentData is shared, so the first text view with action data
								// records that data and makes the ancestor perform this view's
								// click; a later view with different action data clears the
								// ancestor's listener, and one with the same data leaves it.
								if (this.componentHolder.childClickEnabled) {
									if (!actionData.equals(this.componentHolder.actionData)) {
										ancestor.setOnClickListener(null);
									}
								} else {
									this.componentHolder.childClickEnabled = true;
									this.componentHolder.actionData = actionData;
									ancestor.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											FWTextView.this.performClick();
										}
									});
								}
							}
						} catch (Exception e) {
						}
					}
				}

				// For action type 4 the stored row for this screen and component is read; when its
				// column 9 equals 1, the text takes the primary toolbar colour. The cursor is
				// closed in finally whether or not the lookup succeeds.
				if (actionTypeId == 4) {
					DbQueryHelper dbQueryHelper = new DbQueryHelper(AppState.getInstance().context);
					Cursor componentData = null;
					try {
						componentData = dbQueryHelper.getComponentByScreenAndId(componentHolder.component.screenId,
								componentHolder.component.componentId);
						componentData.moveToFirst();
						if (componentData.getCount() > 0) {
							int isDownloaded = componentData.getInt(9);
							if (isDownloaded == 1) {
								setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (componentData != null) {
							componentData.close();
						}
					}
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only reads attributes; the theme font is applied afterwards by initContext.
	 */
	private void readAttributes(final Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			textType = a.getString(0);
			parentDepth = a.getInt(6, 0);
			jsonKey = a.getString(4);
		} catch (Exception e) {

		} finally {
			a.recycle();
		}
	}

	/**
	 * Runs after readAttributes, so textType is set before the theme lookup.
	 */
	private void initContext(Context context, AttributeSet attrs) {

		this.context = context;
		setFontSizeAndColor(textType);
	}

	/**
	 * Maps the text type to theme size and colour and records whether the current typeface is
	 * bold, creating a ThemeStyle in AppState if none exists; other types leave the defaults.
	 */
	private void setFontSizeAndColor(String textType) {
		ThemeStyle themeStyle = AppState.getInstance().themeStyle;
		if (themeStyle == null)
			themeStyle = AppState.getInstance().themeStyle = new ThemeStyle();
		try {
			if (textType != null) {
				if (textType.equals(getResources().getString(R.string.text_type_heading1))) {
					fontSize = themeStyle.headingFontSize;
					textColor = themeStyle.headingColor;
					bold = getTypeface().isBold();
				} else if (textType.equals(getResources().getString(R.string.text_type_heading2))) {
					fontSize = themeStyle.subheadingFontSize;
					textColor = themeStyle.subheadingColor;
					bold = getTypeface().isBold();
				} else if (textType.equals(getResources().getString(R.string.text_type_normal))) {
					fontSize = themeStyle.normalFontSize;
					textColor = themeStyle.defaultTextColor;
					bold = getTypeface().isBold();
				}
			}
		} catch (NullPointerException e) {

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes this view from its tree observer's pre-draw listeners before the normal detach.
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}

	// Reads the click listener currently set on the view through reflection
	private OnClickListener findClickListener(View view) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		// Reads View's private mListenerInfo, then its mOnClickListener; a view with no
		// ListenerInfo gives null. Reflection errors are thrown to the caller, which ignores them.
		Class<?> viewClass = Class.forName("android.view.View");
		Field listenerField = viewClass.getDeclaredField("mListenerInfo");
		if (listenerField != null) {
			listenerField.setAccessible(true);
		}

		Object listenerInfo = listenerField.get(view);
		Class<?> clazz = Class.forName("android.view.View$ListenerInfo");
		listenerField = clazz.getDeclaredField("mOnClickListener");
		if (listenerField != null && listenerInfo != null) {
			return (View.OnClickListener) listenerField.get(listenerInfo);
		}
		return null;
	}

}
