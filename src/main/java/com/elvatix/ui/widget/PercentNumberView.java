/*
 * Draws a percentage as bitmap digits followed by a percent-sign bitmap. The digits are centred
 * horizontally, with their bottom edge on the view's vertical centre. The value comes from the
 * percenNumber XML attribute or from setPercenNumber. Each draw reads it, lowers it to 99 if
 * needed, picks one digit bitmap for tens and one for units, and lays them out. The inner engine
 * runs a Timer whose ticks are posted to a Handler, which raises the value by one per tick until
 * the target is reached, then puts back the starting value and calls the listener.
 */
package com.elvatix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elvatix.glaryutilities.R;
import com.elvatix.interfaces.CallPercentNumberInterface;

import java.util.Timer;
import java.util.TimerTask;

public class PercentNumberView extends View {
	private Paint paint;

	private Bitmap tenBitmap;
	private Bitmap bitsBitmap;
	private Bitmap percentBitmap;

	private static final int DEFAULT_PERCEN_NUMBER_VALUE = 0;
	/**
	 * Value drawn by init. Anything of 100 or more is stored back as 99 at draw time.
	 */
	private int percenNumber;
	private CartoomEngine cartoomEngine;
	private CallPercentNumberInterface callPercentNumber;

	public PercentNumberView(Context context) {
		super(context);
		defaultParam();
	}

	public PercentNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultParam();
		// Reads percenNumber from the XML attributes, defaulting to 0; recycle must come after the
		// read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PercentNumberView);
		percenNumber = typedArray.getInteger(R.styleable.PercentNumberView_percenNumber,
				DEFAULT_PERCEN_NUMBER_VALUE);
		typedArray.recycle();
	}

	public PercentNumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultParam();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PercentNumberView);
		percenNumber = typedArray.getInteger(R.styleable.PercentNumberView_percenNumber,
				DEFAULT_PERCEN_NUMBER_VALUE);
		typedArray.recycle();
	}

	/**
	 * Shared by the constructors, so every instance gets its own Paint and its own counting
	 * engine.
	 */
	private void defaultParam() {
		paint = new Paint();
		cartoomEngine = new CartoomEngine();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}

	private void init(Canvas canvas) {

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		int digitCount;
		// Decoded again on every draw. The null checks below let the layout still work if this
		// bitmap is null.
		percentBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.percent);

		// Going through setPercenNumber stores 99 permanently, so a value of 150 stays 99
		// afterwards.
		if (getPercenNumber() >= 100) {
			setPercenNumber(99);
		}

		// For 47, ten is 4 and bits is 7. For -15, ten is -1 and bits is -5, so both switches
		// reach their default branches.
		int ten = getPercenNumber() / 10;
		int bits = getPercenNumber() % 10;

		switch (ten) {
		case 0:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit0);
			break;
		case 1:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit1);
			break;
		case 2:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit2);
			break;
		case 3:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit3);
			break;
		case 4:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit4);
			break;
		case 5:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit5);
			break;
		case 6:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit6);
			break;
		case 7:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit7);
			break;
		case 8:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit8);
			break;
		case 9:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit9);
			break;
		// Reached only when ten is outside 0..9, which after the clamp means a value below -9.
		default:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit1);
			break;
		}

		switch (bits) {
		case 0:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit0);
			break;
		case 1:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit1);
			break;
		case 2:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit2);
			break;
		case 3:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit3);
			break;
		case 4:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit4);
			break;
		case 5:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit5);
			break;
		case 6:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit6);
			break;
		case 7:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit7);
			break;
		case 8:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit8);
			break;
		case 9:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit9);
			break;
		// Reached only for a negative remainder, for example -3 % 10 = -3.
		default:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.digit5);
			break;
		}

		// Values 0..9 are drawn without a leading zero; negative values also take the single-digit
		// path.
		if (getPercenNumber() > 9) {
			digitCount = 2;
		} else {
			digitCount = 1;
		}

		float top;
		float left;

		if (digitCount == 2) {
			// Subtracting the bitmap height puts the glyphs' bottom edge on the vertical centre;
			// the halving uses integer division.
			top = getHeight() / 2 - tenBitmap.getHeight();
			// Example: width 200 with digit and percent bitmaps 40 wide gives left = 100 - 40 - 20
			// = 40. The glyphs go at 40, 80 and 120 and end at 160, so the group is centred.
			left = getWidth() / 2;
			left -= (tenBitmap.getWidth() + bitsBitmap.getWidth()) / 2;
			if (percentBitmap != null) {
				left -= percentBitmap.getWidth() / 2;
			}
			canvas.drawBitmap(tenBitmap, left, top, paint);
			left += tenBitmap.getWidth();
			canvas.drawBitmap(bitsBitmap, left, top, paint);
			left += bitsBitmap.getWidth();
			if (percentBitmap != null) {
				canvas.drawBitmap(percentBitmap, left, top, paint);
			}
		}

		if (digitCount == 1) {
			// Same centring for one digit: with width 200 and 40-wide bitmaps, left = 100 - 20 -
			// 20 = 60, so the digit is at 60 and the percent sign at 100.
			top = getHeight() / 2 - bitsBitmap.getHeight();
			left = getWidth() / 2;
			left -= bitsBitmap.getWidth() / 2;
			if (percentBitmap != null) {
				left -= percentBitmap.getWidth() / 2;
			}
			canvas.drawBitmap(bitsBitmap, left, top, paint);
			left += bitsBitmap.getWidth();
			if (percentBitmap != null) {
				canvas.drawBitmap(percentBitmap, left, top, paint);
			}
		}

		// Asks for another draw after every draw, so onDraw keeps repeating while the view is
		// shown.
		invalidate();
	}

	/**
	 * Ignored by the engine while a count is running or when time is not positive.
	 */
	public void startCartoom(int time, int mainPercenNumber) {
		cartoomEngine.startCartoom(time, mainPercenNumber);
	}

	public void stopCartoom() {
		cartoomEngine.stopCartoom();
	}

	public int getPercenNumber() {
		return percenNumber;
	}

	public void setPercenNumber(int percenNumber) {
		this.percenNumber = percenNumber;
		invalidate();
	}

	public CallPercentNumberInterface getCallPercentNumber() {
		return callPercentNumber;
	}

	public void setCallPercentNumber(
			CallPercentNumberInterface callPercentNumber) {
		this.callPercentNumber = callPercentNumber;
	}

	/**
	 * Counts the displayed value up from 0 to a target, one step per timer interval.
	 */
	@SuppressLint("HandlerLeak")
	class CartoomEngine {
		private static final int TIMER_ID = 0x0010;

		private MyTimerTask mTimerTask;
		/**
		 * A Handler built with no Looper binds to the thread that creates the view. Ticks from the
		 * Timer thread are therefore handled, and setPercenNumber called, on that thread.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TIMER_ID: {
					// Messages still queued after a stop see the flag cleared and are dropped.
					if (mBCartoom) {
						// Example: startCartoom(50, 30) shows 1 after about 50 ms and reaches 30
						// on the 30th tick, about 1.5 s later, which triggers stop. A target of 1
						// or less stops after the first tick.
						mCurPercenNumber++;
						setPercenNumber(mCurPercenNumber);
						if (mCurPercenNumber >= mMainPercenNumber) {
							stopCartoom();
						}
					}
					break;
				}
				}
			}
		};

		private boolean mBCartoom = false;
		// Made at each start and cancelled at each stop, so its thread lives only while a count runs.
		private Timer mTimer;

		/**
		 * Value held before counting began; stopCartoom shows it again.
		 */
		private int mPercenNumber = 0;
		private int mMainPercenNumber;
		/**
		 * Default only; each start overwrites it with the time argument.
		 */
		private int mTimerInterval = 50;
		private int mCurPercenNumber = 0;

		public CartoomEngine() {
			super();
		}

		public synchronized void startCartoom(int time, int mainPercenNumber) {
			// Rejects a non-positive interval and any start while a count runs, so at most one
			// Timer exists per engine.
			if (time <= 0 || mBCartoom) {
				return;
			}
			mBCartoom = true;
			mPercenNumber = percenNumber;
			mMainPercenNumber = mainPercenNumber;
			// Counting always begins at 0, whatever value was showing.
			mCurPercenNumber = 0;
			mTimerInterval = time;

			mTimerTask = new MyTimerTask();
			mTimer = new Timer();
			// The first tick fires one interval after start, then one interval after each previous
			// tick.
			mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
		}

		/**
		 * Does nothing when no count is running, so a second call does not call the listener
		 * again.
		 */
		public synchronized void stopCartoom() {
			if (mBCartoom) {
				mBCartoom = false;
				// Puts back the pre-count value, so the counted number is replaced as soon as the
				// count ends.
				setPercenNumber(mPercenNumber);
				if (mTimerTask != null) {
					// The timer goes with its task, which ends its thread; a later start makes a
					// new one.
					mTimerTask.cancel();
					mTimerTask = null;
					mTimer.cancel();
				}
				if (callPercentNumber != null) {
					// The listener receives true both when the target is reached and when
					// stopCartoom is called from outside.
					callPercentNumber.method(true);
				}
			}
		}

		class MyTimerTask extends TimerTask {

			@Override
			public void run() {
				// Runs on the Timer thread and only posts a message, so all view changes happen on
				// the Handler's thread.
				Message msg = mHandler.obtainMessage(TIMER_ID);
				msg.sendToTarget();
			}
		}
	}
}
