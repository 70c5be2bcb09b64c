/*
 * Builds a view tree from an XML layout in assets. inflate finds the first element and hands it to
 * createView, which resolves the class, creates the view, applies its attributes and recurses into
 * its children. Each child's raw attributes are parked on it under R_TAG until the parent turns
 * them into layout params of its own type, and are then cleared. One id map per inflate call links
 * id names to generated ids, so RelativeLayout rules can refer only to views already parsed.
 */
package com.bridevex.framework.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 从assets中的xml布局生成界面（框架自带的界面不使用工程的res资源）。
 * 元素名为android.widget / android.view中的类名或完整类名；属性不带命名空间：
 * tag, id, layout_width, layout_height (fill_parent|match_parent|wrap_content|Ndp|Npx),
 * layout_weight, layout_gravity, layout_margin[Left|Top|Right|Bottom],
 * RelativeLayout的 layout_alignParent*, layout_center*, layout_below/above/toLeftOf/toRightOf (引用id),
 * orientation, gravity, visibility, text, hint, textSize (sp), textColor, textColorHint, singleLine, inputType
 * (number|phone|textPassword), background (#颜色或assets图片路径), src (assets图片路径), padding[Left|Top|Right|Bottom]。
 * 子视图的LayoutParams是父视图对应的类型。界面中的视图用findViewWithTag查找。
 */
public class XmlInflater {

	/**
	 * root may be null; when it is given, the finished view is added to it with default layout
	 * params and is still returned.
	 */
	public static View inflate(Context context, String assetPath, ViewGroup root) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				int event;
				// Comments and whitespace before the first element are skipped; a file with no
				// element ends in the exception below.
				while ((event = parser.next()) != XmlPullParser.START_TAG) {
					// 跳过文件头；空文件没有视图
					if (event == XmlPullParser.END_DOCUMENT) {
						throw new IllegalArgumentException("布局中没有视图");
					}
				}
				// A fresh id map for each call keeps id names local to one layout.
				View view = createView(context, parser, new HashMap<String, Integer>());
				// The top view has no parent to read its attributes, so its parked map is dropped
				// here.
				view.setTag(R_TAG, null);
				if (root != null) {
					root.addView(view);
				}
				return view;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Every failure, from a missing asset to an unknown class or a bad number, is rethrown
			// with the asset path.
			throw new IllegalArgumentException("无法生成布局 " + assetPath, e);
		}
	}

	private static View createView(Context context, XmlPullParser parser, Map<String, Integer> ids) throws Exception {
		String name = parser.getName();
		Class<?> type;
		// A name with a dot after its first character is a full class name; otherwise
		// android.widget is tried first, e.g. LinearLayout, then android.view, e.g. View or
		// SurfaceView.
		if (name.indexOf('.') > 0) {
			type = Class.forName(name);
		} else {
			try {
				type = Class.forName("android.widget." + name);
			} catch (ClassNotFoundException e) {
				type = Class.forName("android.view." + name);
			}
		}
		// The class needs a public constructor that takes only a Context.
		View view = (View) type.getConstructor(Context.class).newInstance(context);
		Map<String, String> attrs = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		// Attributes, including id, are applied before any child is parsed, so children may refer
		// to their parent's id.
		apply(context, view, attrs, ids);
		view.setTag(R_TAG, attrs);
		int event;
		// Text events are ignored, and each nested element consumes its own end tag in the
		// recursive call, so the next END_TAG closes this element. A child under a view that is
		// not a ViewGroup fails with a ClassCastException.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				View child = createView(context, parser, ids);
				ViewGroup group = (ViewGroup) view;
				// Layout params are built after the child's attributes are parked and before the
				// next line clears them.
				group.addView(child, layoutParams(context, group, child, ids));
				child.setTag(R_TAG, null);
			}
		}
		return view;
	}

	/** 生成子视图时暂存其属性的key */
	private static final int R_TAG = 0x7f0fffff;

	@SuppressWarnings("unchecked")
	private static ViewGroup.LayoutParams layoutParams(Context context, ViewGroup parent, View child, Map<String, Integer> ids) {
		Map<String, String> attrs = (Map<String, String>) child.getTag(R_TAG);
		int w = size(context, attrs.get("layout_width"));
		int h = size(context, attrs.get("layout_height"));
		ViewGroup.MarginLayoutParams lp;
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(w, h);
			String[][] rules = { { "layout_alignParentTop", "" + RelativeLayout.ALIGN_PARENT_TOP },
					{ "layout_alignParentBottom", "" + RelativeLayout.ALIGN_PARENT_BOTTOM },
					{ "layout_alignParentLeft", "" + RelativeLayout.ALIGN_PARENT_LEFT },
					{ "layout_alignParentRight", "" + RelativeLayout.ALIGN_PARENT_RIGHT },
					{ "layout_centerInParent", "" + RelativeLayout.CENTER_IN_PARENT },
					{ "layout_centerVertical", "" + RelativeLayout.CENTER_VERTICAL },
					{ "layout_centerHorizontal", "" + RelativeLayout.CENTER_HORIZONTAL },
					{ "layout_below", "" + RelativeLayout.BELOW }, { "layout_above", "" + RelativeLayout.ABOVE },
					{ "layout_toLeftOf", "" + RelativeLayout.LEFT_OF },
					{ "layout_toRightOf", "" + RelativeLayout.RIGHT_OF } };
			for (String[] rule : rules) {
				String value = attrs.get(rule[0]);
				// "true" adds a rule with no anchor; any other value is looked up as an id name,
				// e.g. layout_below="title" adds BELOW with the id generated for id="title". Later
				// siblings are not yet in the map, so references to them, and "false", add
				// nothing.
				if ("true".equals(value)) {
					rp.addRule(Integer.parseInt(rule[1]));
				} else if (value != null && ids.containsKey(value)) {
					rp.addRule(Integer.parseInt(rule[1]), ids.get(value));
				}
			}
			lp = rp;
		} else if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
			if (attrs.containsKey("layout_weight")) {
				llp.weight = Float.parseFloat(attrs.get("layout_weight"));
			}
			if (attrs.containsKey("layout_gravity")) {
				llp.gravity = gravity(attrs.get("layout_gravity"));
			}
			lp = llp;
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(w, h);
			if (attrs.containsKey("layout_gravity")) {
				flp.gravity = gravity(attrs.get("layout_gravity"));
			}
			lp = flp;
		} else {
			lp = new ViewGroup.MarginLayoutParams(w, h);
		}
		// layout_margin sets all four sides and each side attribute overrides it, e.g.
		// layout_margin="8dp" with layout_marginTop="0" leaves the top at 0.
		int margin = size(context, attrs.get("layout_margin"), 0);
		lp.setMargins(size(context, attrs.get("layout_marginLeft"), margin), size(context, attrs.get("layout_marginTop"), margin),
				size(context, attrs.get("layout_marginRight"), margin), size(context, attrs.get("layout_marginBottom"), margin));
		return lp;
	}

	private static void apply(Context context, View view, Map<String, String> attrs, Map<String, Integer> ids) {
		if (attrs.containsKey("tag")) {
			// This plain tag is what findViewWithTag matches; it is kept apart from the keyed
			// R_TAG slot.
			view.setTag(attrs.get("tag"));
		}
		if (attrs.containsKey("id")) {
			// A repeated id name overwrites the map entry, so later references reach the later
			// view.
			int id = View.generateViewId();
			ids.put(attrs.get("id"), id);
			view.setId(id);
		}
		String visibility = attrs.get("visibility");
		if ("gone".equals(visibility)) {
			view.setVisibility(View.GONE);
		} else if ("invisible".equals(visibility)) {
			view.setVisibility(View.INVISIBLE);
		}
		String background = attrs.get("background");
		if (background != null) {
			if (background.startsWith("#")) {
				view.setBackgroundColor(Color.parseColor(background));
			} else {
				view.setBackgroundDrawable(DrawableUtils.getDrawable(context, background));
			}
		}
		// Padding is always set, so padding that a background drawable such as a nine-patch brings
		// is replaced by these values or 0.
		int padding = size(context, attrs.get("padding"), 0);
		view.setPadding(size(context, attrs.get("paddingLeft"), padding), size(context, attrs.get("paddingTop"), padding),
				size(context, attrs.get("paddingRight"), padding), size(context, attrs.get("paddingBottom"), padding));
		// Any other orientation value leaves LinearLayout's default, horizontal.
		if (view instanceof LinearLayout && "vertical".equals(attrs.get("orientation"))) {
			((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
		}
		if (attrs.containsKey("gravity")) {
			if (view instanceof LinearLayout) {
				((LinearLayout) view).setGravity(gravity(attrs.get("gravity")));
			} else if (view instanceof RelativeLayout) {
				((RelativeLayout) view).setGravity(gravity(attrs.get("gravity")));
			} else if (view instanceof TextView) {
				((TextView) view).setGravity(gravity(attrs.get("gravity")));
			}
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (attrs.containsKey("textSize")) {
				// "14sp" and "14" both give 14 sp; other units such as dp fail to parse.
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(attrs.get("textSize").replace("sp", "")));
			}
			if (attrs.containsKey("textColor")) {
				text.setTextColor(Color.parseColor(attrs.get("textColor")));
			}
			if (attrs.containsKey("textColorHint")) {
				text.setHintTextColor(Color.parseColor(attrs.get("textColorHint")));
			}
			if ("true".equals(attrs.get("singleLine"))) {
				text.setSingleLine(true);
			}
			String inputType = attrs.get("inputType");
			if ("number".equals(inputType)) {
				text.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("phone".equals(inputType)) {
				text.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("textPassword".equals(inputType)) {
				text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			if (attrs.containsKey("text")) {
				text.setText(attrs.get("text"));
			}
			if (attrs.containsKey("hint")) {
				text.setHint(attrs.get("hint"));
			}
		}
		if (view instanceof ImageView && attrs.containsKey("src")) {
			Drawable src = DrawableUtils.getDrawable(context, attrs.get("src"));
			((ImageView) view).setImageDrawable(src);
		}
	}

	private static int gravity(String value) {
		int gravity = 0;
		// Parts are OR'ed together and unknown parts are ignored, e.g. "center_vertical|right"
		// gives CENTER_VERTICAL | RIGHT; spaces are not trimmed, so "left | top" matches neither
		// part.
		for (String part : value.split("\\|")) {
			if ("center".equals(part)) {
				gravity |= Gravity.CENTER;
			} else if ("center_vertical".equals(part)) {
				gravity |= Gravity.CENTER_VERTICAL;
			} else if ("center_horizontal".equals(part)) {
				gravity |= Gravity.CENTER_HORIZONTAL;
			} else if ("left".equals(part)) {
				gravity |= Gravity.LEFT;
			} else if ("right".equals(part)) {
				gravity |= Gravity.RIGHT;
			} else if ("top".equals(part)) {
				gravity |= Gravity.TOP;
			} else if ("bottom".equals(part)) {
				gravity |= Gravity.BOTTOM;
			}
		}
		return gravity;
	}

	/**
	 * Used for width and height only: null means WRAP_CONTENT, the named sizes map to their
	 * constants, and numbers go to the three-argument form.
	 */
	private static int size(Context context, String value) {
		if (value == null || "wrap_content".equals(value)) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if ("fill_parent".equals(value) || "match_parent".equals(value)) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return size(context, value, 0);
	}

	private static int size(Context context, String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// "10dp" and "10dip" are converted to pixels through DrawableUtils.dip2px; "5px" or "5"
		// stays 5, and "1.5px" truncates to 1.
		if (value.endsWith("dp") || value.endsWith("dip")) {
			return DrawableUtils.dip2px(context, Float.parseFloat(value.replaceAll("di?p$", "")));
		}
		return (int) Float.parseFloat(value.replace("px", ""));
	}
}
