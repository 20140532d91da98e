/*
 * The constructor builds and shows a centred, full-screen popup with a title and one or two
 * buttons. It does nothing unless the activity, title, first button text and first listener are
 * all non-null. Each button runs its own listener and then dismisses the popup. A touch on the
 * content or the back key also dismisses it. The second button and its divider are hidden when
 * either its text or its listener is null.
 */
package com.elvatix.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.glaryutilities.R;

public class LongclickWindow {
	public LongclickWindow(Activity activity, String title, String button1Text, View.OnClickListener button1Listener, String button2Text, View.OnClickListener button2Listener) {
		if (activity != null && title != null && button1Text != null && button1Listener != null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View content = inflater.inflate(R.layout.longclick_window, null);
			// Both dimensions are MATCH_PARENT, so the popup covers the whole window and the
			// content view receives touches around the dialog.
			final PopupWindow popupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setTouchable(true);
			// A background is needed so that touches outside the PopupWindow dismiss it
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// The content must be focusable to receive the key event that hides the PopupWindow
			content.setFocusableInTouchMode(true);
			// Any touch that reaches the content dismisses the popup. Returning false leaves the
			// event unconsumed.
			content.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(popupWindow != null){
						popupWindow.dismiss();
					}
					return false;
				}
			});
			content.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning true consumes the back key, so dismissing the popup does not also
					// pass back to the activity.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(popupWindow != null){
							popupWindow.dismiss();
						}
						return true;
					}
					return false;
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Clears focusability once the popup is closed.
					popupWindow.setFocusable(false);
				}
			});
			TextView title_TextView = (TextView) content.findViewById(R.id.longclick_title);
			Button btn1_Button = (Button) content.findViewById(R.id.longclick_btn1);
			Button btn2_Button = (Button) content.findViewById(R.id.longclick_btn2);
			title_TextView.setText(title);//title is the title text.
			btn1_Button.setText(button1Text);
			btn2_Button.setText(button2Text);
			
			btn1_Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					if (button1Listener != null) {
						button1Listener.onClick(v);
					}
					if(popupWindow != null){
						popupWindow.dismiss();
					}
				}
			});
			
			btn2_Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					if (button2Listener != null) {
						button2Listener.onClick(v);
					}
					if(popupWindow != null){
						popupWindow.dismiss();
					}
				}
			});
			//only one button
			if (button2Text == null || button2Listener == null) {
				// The second button is hidden if either its text or its listener is missing. For
				// example, text with a null listener still gives a one-button popup.
				btn2_Button.setVisibility(View.GONE);
				content.findViewById(R.id.splite_Settings).setVisibility(View.GONE);
			}else {
				btn2_Button.setVisibility(View.VISIBLE);
			}
			// The popup is shown centred with zero offsets as soon as it is constructed; callers
			// get no handle to it.
			popupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);

		}
	}
}
