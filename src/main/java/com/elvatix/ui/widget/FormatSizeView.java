/*
 * Renders a byte count as three digit images, an optional decimal-point image and a unit image,
 * centred in the view, with a caption drawn in white text below them. onDraw hands everything to
 * init, which formats the size through formatFileSize, picks a bitmap for each of the first three
 * digits and for the unit, and draws them left to right. An inner engine can animate the size
 * upward. A Timer posts messages to a Handler, which grows the current value in steps scaled to
 * its magnitude and calls setSize; setSize invalidates the view. A running animation ends once the
 * value reaches its target, and stopping it snaps the display to that target.
 */
package com.elvatix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elvatix.glaryutilities.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FormatSizeView extends View {

	private CartoomEngine cartoomEngine;
	private Paint sizePaint;
	private Paint paintDec;
	private long size;
	/**
	 * Shown until setSize is called; it formats as "324.00MB", so the view draws 3, 2, 4 with no
	 * point, followed by the MB suffix.
	 */
	private static final long DEFAULT_SIZE_VALUE = 339738624;
	private static final String DEFAULT_DEC_STRING = "Freeable";
	/**
	 * Caption drawn under the digits, taken from the dec XML attribute when present, otherwise the
	 * default.
	 */
	private String dec;
	private Bitmap hundredBitmap;
	private Bitmap tenBitmap;
	private Bitmap bitsBitmap;
	private Bitmap decimalBitmap;
	private Bitmap sizeBitmap;

	public FormatSizeView(Context context) {
		super(context);
		defaultParam();
	}

	public FormatSizeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FormatSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultParam();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FormatSizeView);
		String decValue = typedArray.getString(R.styleable.FormatSizeView_dec);
		// A missing attribute yields null, which keeps the default caption set by defaultParam.
		if (decValue != null) {
			dec = decValue;
		}
		typedArray.recycle();
	}

	/**
	 * Shared by both constructor paths, so every instance starts with an engine, a paint, the
	 * default size and the default caption.
	 */
	private void defaultParam() {
		cartoomEngine = new CartoomEngine();
		sizePaint = new Paint();
		size = DEFAULT_SIZE_VALUE;
		dec = DEFAULT_DEC_STRING;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All drawing happens in init, which decodes its bitmaps again on every frame.
		init(canvas);
	}

	// Switches to the larger unit once the size reaches 97% of it
	private static String formatFileSize(long filesize) {
		// Always two decimals. For example, 1,020,000 bytes is above 97% of 1 MB (1,017,118.72),
		// so it becomes "0.97MB". Anything below 97% of 1 KB, negatives included, is still shown
		// in KB.
		// A point in every locale, since init finds the digits around it.
		DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));// 格式化小数
		String fileSizeString = "";
		if (filesize >= 1073741824 * 0.97 && filesize >= 0)// GB
		{
			fileSizeString = df.format((double) filesize / 1073741824) + "GB";
		} else if (filesize >= 1048576 * 0.97 && filesize >= 0)// MB
		{
			fileSizeString = df.format((double) filesize / 1048576) + "MB";
		} else if (filesize >= 1024 * 0.97 && filesize >= 0)// KB
		{
			fileSizeString = df.format((double) filesize / 1024) + "KB";
		} else if (filesize >= 0) {
			fileSizeString = df.format((double) filesize / 1024) + "KB";
		} else {
			fileSizeString = df.format((double) filesize / 1024) + "KB";

		}
		return fileSizeString;
	}

	/**
	 * Returns def when s is not an integer. A "." or "-" taken from a digit position therefore
	 * becomes 0.
	 */
	private static int strToInt(String s, int def) {
		int result = def;
		try {
			result = Integer.valueOf(s);
		} catch (Exception e) {

		}
		return result;
	}

	private void init(Canvas canvas) {
		sizePaint.setAntiAlias(true);
		sizePaint.setFilterBitmap(true);
		hundredBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.size_n_1);
		tenBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.size_n_3);
		bitsBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.size_n_5);
		decimalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.size_decimal);

		String sizeString = formatFileSize(size);

		// The unit starts as GB and is replaced by whichever suffix the string actually holds.
		// indexOf > 0 works because the suffix always follows at least one digit.
		sizeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.size_suffix_gb);
		if (sizeString.indexOf("KB") > 0) {
			sizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_suffix_kb);
		}
		if (sizeString.indexOf("MB") > 0) {
			sizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_suffix_mb);
		}
		if (sizeString.indexOf("GB") > 0) {
			sizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_suffix_gb);
		}
		// Only three digits are drawn. For "1.23GB" the point sits at index 1, giving 1, 2, 3 with
		// the point after the first digit. For "12.34MB" it sits at index 2, giving 1, 2, 3; the
		// last decimal is dropped. For "324.00MB" the three integer digits are used and no point
		// is drawn.
		int decimalIndex = sizeString.indexOf(".");
		int hundred = strToInt(sizeString.substring(0, 1), 0);
		int ten = strToInt(sizeString.substring(1, 2), 0);
		int bits = strToInt(sizeString.substring(2, 3), 0);
		if (decimalIndex == 1) {
			ten = strToInt(sizeString.substring(2, 3), 0);
			bits = strToInt(sizeString.substring(3, 4), 0);

		}
		if (decimalIndex == 2) {
			bits = strToInt(sizeString.substring(3, 4), 0);

		}
		// Each digit selects the matching size_n_ drawable. The default case draws 0, so every
		// branch assigns a bitmap.
		switch (hundred) {
		case 0:
			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_0);
			break;
		case 1:
			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_1);
			break;
		case 2:
			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_2);
			break;
		case 3:

			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_3);
			break;
		case 4:

			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_4);
			break;
		case 5:

			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_5);
			break;
		case 6:

			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_6);
			break;
		case 7:

			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_7);
			break;
		case 8:

			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_8);
			break;
		case 9:

			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_9);
			break;
		default:
			hundredBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_0);
			break;
		}

		switch (ten) {
		case 0:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_0);
			break;
		case 1:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_1);
			break;
		case 2:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_2);
			break;
		case 3:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_3);
			break;
		case 4:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_4);
			break;
		case 5:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_5);
			break;
		case 6:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_6);
			break;
		case 7:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_7);
			break;
		case 8:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_8);
			break;
		case 9:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_9);
			break;
		default:
			tenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_0);
			break;
		}

		switch (bits) {
		case 0:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_0);
			break;
		case 1:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_1);
			break;
		case 2:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_2);
			break;
		case 3:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_3);
			break;
		case 4:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_4);
			break;
		case 5:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_5);
			break;
		case 6:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_6);
			break;
		case 7:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_7);
			break;
		case 8:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_8);
			break;
		case 9:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_9);
			break;
		default:
			bitsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.size_n_0);
			break;
		}
		// Puts the top of the digits above the vertical centre by the digit height divided by 1.1.
		// For example, a 200 px view with 55 px digits gives y = 100 - 50 = 50.
		float y = (float) (getHeight() / 2.0 - bitsBitmap.getHeight() / 1.1);
		float x = 0;
		// x is centred on the combined width of the digits and point; the unit image is not
		// counted and extends to the right. Each piece is drawn at x, and x then advances by that
		// piece's width.
		if (decimalIndex == 1) {
			x = (getWidth() - decimalBitmap.getWidth()
					- hundredBitmap.getWidth() - tenBitmap.getWidth() - bitsBitmap
					.getWidth()) / 2;
			canvas.drawBitmap(hundredBitmap, x, y, sizePaint);
			x += hundredBitmap.getWidth();
			canvas.drawBitmap(decimalBitmap, x, y, sizePaint);
			x += decimalBitmap.getWidth();
			canvas.drawBitmap(tenBitmap, x, y, sizePaint);
			x += tenBitmap.getWidth();
			canvas.drawBitmap(bitsBitmap, x, y, sizePaint);
			x += bitsBitmap.getWidth();
			canvas.drawBitmap(sizeBitmap, x, y, sizePaint);
		} else if (decimalIndex == 2) {
			x = (getWidth() - decimalBitmap.getWidth()
					- hundredBitmap.getWidth() - tenBitmap.getWidth() - bitsBitmap
					.getWidth()) / 2;
			canvas.drawBitmap(hundredBitmap, x, y, sizePaint);
			x += hundredBitmap.getWidth();
			canvas.drawBitmap(tenBitmap, x, y, sizePaint);
			x += tenBitmap.getWidth();
			canvas.drawBitmap(decimalBitmap, x, y, sizePaint);
			x += decimalBitmap.getWidth();
			canvas.drawBitmap(bitsBitmap, x, y, sizePaint);
			x += bitsBitmap.getWidth();
			canvas.drawBitmap(sizeBitmap, x, y, sizePaint);

		} else {
			// Point index 3 or beyond means three integer digits, so the point image is neither
			// drawn nor counted in the centring width.
			x = (getWidth() - hundredBitmap.getWidth() - tenBitmap.getWidth() - bitsBitmap
					.getWidth()) / 2;
			canvas.drawBitmap(hundredBitmap, x, y, sizePaint);
			x += hundredBitmap.getWidth();
			canvas.drawBitmap(tenBitmap, x, y, sizePaint);
			x += tenBitmap.getWidth();
			canvas.drawBitmap(bitsBitmap, x, y, sizePaint);
			x += bitsBitmap.getWidth();
			canvas.drawBitmap(sizeBitmap, x, y, sizePaint);
		}

		// x is not advanced after the unit image. The caption therefore starts at the unit's left
		// edge, one unit-image height lower, with a text size of 22 px.
		String decText = getDec();
		y += sizeBitmap.getHeight();
		paintDec = new Paint();
		paintDec.setColor(Color.WHITE);
		paintDec.setAntiAlias(true);
		paintDec.setTextSize(22.0f);
		canvas.drawText(decText, x, y, paintDec);
		// Invalidating from inside the draw schedules another frame, so the view redraws
		// continuously.
		invalidate();
	}

	public boolean isBCartoom() {
		return cartoomEngine.ismBCartoom();
	}

	/**
	 * 为了从当前位置开始播放
	 */
	public void startCartoom(int time, long mainSize) {
		cartoomEngine.startCartoom(time, mainSize);
	}

	public void stopCartoom() {
		cartoomEngine.stopCartoom();
	}

	/**
	 * Handler() with no Looper argument binds to the thread that built the view. The Timer thread
	 * only posts messages, and every size change happens in handleMessage on that thread.
	 */
	@SuppressLint("HandlerLeak")
	class CartoomEngine {
		private static final int TIMER_ID = 0x10;

		public MyTimerTask mTimerTask;

		public Handler mHandler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case TIMER_ID:
					if (mBCartoom) {
						// Step sizes grow with magnitude. Between 1 MB and 10 MB each tick adds
						// 83886 bytes, so that stretch takes about 9 * 1048576 / 83886 = 112.5
						// ticks, or roughly 2.25 s at a 20 ms interval.
						if (mCurSize >= 100 * 1073741824.0) {
							mCurSize += 1073741824;
						} else if (mCurSize >= 10 * 1073741824.0) {
							mCurSize += 107374182;
						} else if (mCurSize >= 1073741824.0) {
							mCurSize += 10737418;
						} else if (mCurSize >= 100 * 1048576.0) {
							mCurSize += 1048576;
						} else if (mCurSize >= 10 * 1048576.0) {
							mCurSize += 838860;
						} else if (mCurSize >= 1048576.0) {
							mCurSize += 83886;
						} else {
							mCurSize += 51200;
						}
						setSize(mCurSize);
						// The last step may overshoot the target. stopCartoom then sets the size
						// to exactly mMainSize.
						if (mCurSize >= mMainSize) {
							stopCartoom();
						}
					}
					break;
				}
			}
		};

		public boolean mBCartoom;
		public Timer mTimer;
		public int mTimerInterval;
		public long mMainSize;
		public long mSize;
		public long mCurSize;

		public boolean ismBCartoom() {
			return mBCartoom;
		}

		public CartoomEngine() {
			mBCartoom = false;
			mTimerInterval = 20;
		}

		public synchronized void startCartoom(int time, long mainSize) {
			// A new run starts only for a positive interval while idle. Any other call, including
			// time <= 0 while idle, can only raise the target and never lowers it.
			if (time > 0 && !mBCartoom) {
				mBCartoom = true;
				// The animation starts from whatever size is currently shown and climbs toward
				// mainSize.
				setSize(size);
				mMainSize = mainSize;
				mSize = size;
				mCurSize = size;
				mTimerInterval = time;
				// A TimerTask can be scheduled only once, and a cancelled Timer not at all, so each
				// start makes both anew; the Timer's thread lives only while a run goes on.
				mTimerTask = new MyTimerTask();
				mTimer = new Timer();
				// The first tick fires after one interval, then once per interval.
				mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
			} else {
				if (mMainSize <= mainSize) {
					mMainSize = mainSize;
				}
			}
		}

		/**
		 * Cancels the task and the Timer, which ends the Timer's thread.
		 */
		public synchronized void stopCartoom() {
			// Does nothing when no run is active. Being synchronized with startCartoom keeps the
			// flag and the Timer consistent.
			if (mBCartoom) {
				mBCartoom = false;
				setSize(mMainSize);
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
					mTimer.cancel();
				}
			}
		}

		class MyTimerTask extends TimerTask {

			@Override
			public void run() {
				// Runs on the Timer's thread and only posts TIMER_ID, leaving the view work to the
				// Handler.
				Message message = mHandler.obtainMessage(TIMER_ID);
				message.sendToTarget();
			}

		}

	}

	public long getSize() {
		return size;
	}

	/**
	 * Invalidating makes the next onDraw reformat and redraw the new value.
	 */
	public void setSize(long size) {
		this.size = size;
		invalidate();
	}

	public String getDec() {
		return dec;
	}

	/**
	 * Does not invalidate; the new caption appears on the next draw, which init's own invalidate
	 * schedules.
	 */
	public void setDec(String dec) {
		this.dec = dec;
	}
}
