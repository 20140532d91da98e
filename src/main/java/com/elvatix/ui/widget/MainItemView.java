/*
 * A FrameLayout that inflates main_item_view into itself and shows an icon and a title read from
 * the itemIcon and title XML attributes. Both XML constructors read the attributes, inflate the
 * layout and apply the values in the same way; the one-argument constructor passes null
 * attributes. The two setters later change the inflated image and text directly.
 */
package com.elvatix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.glaryutilities.R;

public class MainItemView extends FrameLayout {
	
	//控件 图标和标题
	private ImageView imageView = null;
	private TextView textView = null;
	
	//自定义属性 图标和标题
	private Drawable icon;
	private String title;

	public MainItemView(Context context) {
		this(context, null);
	}

	public MainItemView(Context context, AttributeSet attrs) {
		// Calls super with defStyle 0 rather than chaining to the three-argument constructor, so
		// both constructors repeat the same setup.
		super(context, attrs, 0);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MainItemView);
		
		//获取自定义属性值，图标
		icon = typedArray.getDrawable(R.styleable.MainItemView_itemIcon);
		//获取自定义属性值，标题
		title = typedArray.getString(R.styleable.MainItemView_title);
		
		//用完后回收
		typedArray.recycle();
		
		// Inflating with this as root attaches the layout's children to this view, so the
		// findViewById calls must come after it.
		View.inflate(context, R.layout.main_item_view, this);
		imageView = (ImageView) findViewById(R.id.main_item_icon_iv);
		textView = (TextView) findViewById(R.id.main_item_title_tv);
		
		// Each attribute is optional; when it is absent, the inflated view keeps whatever the
		// layout gives it.
		if (icon != null && imageView != null) {
			imageView.setImageDrawable(icon);
		}
		
		if(title != null){
			textView.setText(title);
		}
		
		
	}

	public MainItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MainItemView);
		
		//获取自定义属性值，图标
		icon = typedArray.getDrawable(R.styleable.MainItemView_itemIcon);
		//获取自定义属性值，标题
		title = typedArray.getString(R.styleable.MainItemView_title);
		
		//用完后回收
		typedArray.recycle();
		
		View.inflate(context, R.layout.main_item_view, this);
		imageView = (ImageView) findViewById(R.id.main_item_icon_iv);
		textView = (TextView) findViewById(R.id.main_item_title_tv);
		
		if (icon != null && imageView != null) {
			imageView.setImageDrawable(icon);
		}
		
		if(title != null){
			textView.setText(title);
		}
	}
	
	/**
	 * Relies on the inflated layout containing main_item_icon_iv; the same applies to
	 * main_item_title_tv in setTextViewText.
	 */
	public void setImageResource(int resId){
		imageView.setImageResource(resId);
	}
	
	public void setTextViewText(String text){
		textView.setText(text);
	}

}
