/*
 * Draws two arc gauges side by side: a large left ring whose track sweeps 240° and a smaller right
 * ring whose track sweeps 210°. Each ring shows its percentage as digits plus a "%" sign, with a
 * description and title below the left ring and a title below the right ring. Progress values are
 * clamped to 0..100 by the setters, and init, called from every onDraw, turns them into sweep
 * angles and rebuilds all geometry from the current size. The inner CartoomEngine animates
 * progress: a Timer ticks every 50 ms into a Handler, which raises the values until an overshoot
 * target is reached, and stopCartoom then settles them on the requested values. A start call is
 * ignored while a run is going on.
 */
package com.elvatix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elvatix.glaryutilities.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 自定义圆弧加载条
 */
@SuppressLint("HandlerLeak") public class ArcProgressView extends View {
	/**
	 * Defaults applied by defaultParam and used as fallbacks when the matching XML attribute is
	 * absent.
	 */
	private static final int DEFAULT_RIGHT_PROGRESS_VALUE = 55;
	private static final int DEFAULT_LEFT_PROGRESS_VALUE = 45;
	private static final String DEFAULT_RIGHT_TITLE_STRING = "内存";
	private static final String DEFAULT_LEFT_TITLE_STRING = "存储空间";
	private static final String DEFAULT_LEFT_DEC_STRING = "5.5GB/15.5GB";
	/**
	 * Track and description colors carry alpha 0x55, so they show fainter than the fully opaque
	 * bar, numeral and title colors.
	 */
	private static final int DEFAULT_LEFT_BG_COLOR = 0x55FFFFFF;
	private static final int DEFAULT_RIGHT_BG_COLOR = 0x55FFFFFF;
	private static final int DEFAULT_LEFT_BAR_COLOR = 0xFFFFFFFF;
	private static final int DEFAULT_RIGHT_BAR_COLOR = 0xFFFFFFFF;
	private static final int DEFAULT_DEC_COLOR = 0x55FFFFFF;
	private static final int DEFAULT_NUMERAL_COLOR = 0xFFFFFFFF;
	private static final int DEFAULT_TITLE_COLOR = 0xFFFFFFFF;

	private RectF rectLeft;// 用于定义的圆弧的形状和大小的界限
	private RectF rectRight;// 用于定义的圆弧的形状和大小的界限

	private RectF rectLeftPercen;// 用于定义中间进度百分比的形状和大小界限
	private RectF rectRightPercen;// 用于定义中间进度百分比的形状和大小界限

	private int strokeWidth;// 圆弧宽度
	private int borderWidth;

	// Left ProgressBg的颜色
	private int leftBgColor;
	// Left ProgressBar的颜色
	private int leftBarColor;
	// Left Numeral颜色
	private int numeralColor;

	private int rightBgColor;// Right ProgressBg的颜色
	private int rightBarColor;// Right ProgressBar的颜色

	/** 描述文字颜色 */
	private int decColor;

	/** 标题颜色 */
	private int titleColor;

	/** Left当前进度百分比 */
	private int leftProgress;

	/** Right当前进度百分比 */
	private int rightProgress;

	private Paint paintLeftBar;// 绘制Left进度弧形的
	private Paint paintLeftBg;// 绘制Left背景弧形的

	private Paint paintRightBar;// 绘制Right进度弧形的
	private Paint paintRightBg;// 绘制Right背景弧形的

	private Paint paintLeftNumeral;// 绘制Left进度百分比
	private Paint paintRightNumeral;// 绘制Right进度百分比
	private Paint paintLeftPercen;// 绘制Left进度百分比字体%
	private Paint paintRightPercen;// 绘制Right进度百分比字体%
	private Paint paintLeftDec;// 绘制Left进度百分比的解释字符
	private Paint paintLeftTitle;// 绘制Left进度百分比的标题
	private Paint paintRightTitle;// 绘制Right进度百分比的标题

	/** Left进度百分比 数字 文本值 */
	private String leftNumeral;

	/** Right进度百分比 数字 文本值 */
	private String rightNumeral;

	/** Left进度百分比 名称 文本值 */
	private String leftDec;

	/** Left进度百分比 标题 文本值 */
	private String leftTitle;

	/** Right进度百分比 标题 文本值 */
	private String rightTitle;
	/**
	 * Built once in defaultParam and reached only through the startCartoom, startLeftCartoom,
	 * startRightCartoom and stopCartoom wrappers.
	 */
	private CartoomEngine cartoomEngine;

	/**
	 * Reused for both numerals in init; each side reloads it from its own paint before computing a
	 * baseline.
	 */
	private Paint.FontMetricsInt fontMetrics;

	/**
	 * Ink bounds measured during each draw; the numeral and "%" bounds together give the vertical
	 * position of the "%" sign.
	 */
	private Rect boundsLeftNumeral;
	private Rect boundsRightNumeral;
	private Rect boundsLeftPercen;
	private Rect boundsRightPercen;

	public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultParam();
		// defaultParam runs first and sets the values used when no
		// attributes are given.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ArcProgressView);
		// Going through the setters clamps attribute values to 0..100 and keeps the numeral text
		// in step, so leftProgress="130" shows 100.
		setLeftProgress(a.getInt(R.styleable.ArcProgressView_leftProgress, DEFAULT_LEFT_PROGRESS_VALUE));
		setRightProgress(a.getInt(R.styleable.ArcProgressView_rightProgress, DEFAULT_RIGHT_PROGRESS_VALUE));
		leftBgColor = a.getColor(R.styleable.ArcProgressView_leftBgColor, DEFAULT_LEFT_BG_COLOR);
		leftBarColor = a.getColor(R.styleable.ArcProgressView_leftBarColor, DEFAULT_LEFT_BAR_COLOR);
		rightBgColor = a.getColor(R.styleable.ArcProgressView_rightBgColor, DEFAULT_RIGHT_BG_COLOR);
		rightBarColor = a.getColor(R.styleable.ArcProgressView_rightBarColor, DEFAULT_RIGHT_BAR_COLOR);
		numeralColor = a.getColor(R.styleable.ArcProgressView_numeralColor, DEFAULT_NUMERAL_COLOR);
		decColor = a.getColor(R.styleable.ArcProgressView_decColor, DEFAULT_DEC_COLOR);
		titleColor = a.getColor(R.styleable.ArcProgressView_titleColor, DEFAULT_TITLE_COLOR);
		// hasValue keeps the Chinese defaults from defaultParam when the attribute is absent;
		// getString alone would give null there.
		leftDec = a.hasValue(R.styleable.ArcProgressView_leftDec) ? a.getString(R.styleable.ArcProgressView_leftDec) : leftDec;
		leftTitle = a.hasValue(R.styleable.ArcProgressView_leftTitle) ? a.getString(R.styleable.ArcProgressView_leftTitle) : leftTitle;
		rightTitle = a.hasValue(R.styleable.ArcProgressView_rightTitle) ? a.getString(R.styleable.ArcProgressView_rightTitle) : rightTitle;
		// The TypedArray must be recycled once every attribute has been read.
		a.recycle();
	}

	public ArcProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Used from code with no AttributeSet, so only the defaults from defaultParam apply.
	 */
	public ArcProgressView(Context context) {
		super(context);
		defaultParam();
	}

	/**
	 * Runs from the constructors before layout, when getWidth() is still 0, so strokeWidth and
	 * borderWidth start at 0; init recomputes both on every draw.
	 */
	private void defaultParam() {
		cartoomEngine = new CartoomEngine();
		strokeWidth = getStrokeWidth();
		borderWidth = getBorderWidth();
		leftBgColor = DEFAULT_LEFT_BG_COLOR;
		leftBarColor = DEFAULT_LEFT_BAR_COLOR;
		leftProgress = DEFAULT_LEFT_PROGRESS_VALUE;

		rightBgColor = DEFAULT_RIGHT_BG_COLOR;
		rightBarColor = DEFAULT_RIGHT_BAR_COLOR;
		rightProgress = DEFAULT_RIGHT_PROGRESS_VALUE;

		numeralColor = DEFAULT_NUMERAL_COLOR;
		decColor = DEFAULT_DEC_COLOR;
		titleColor = DEFAULT_TITLE_COLOR;

		paintLeftBar = new Paint();
		paintLeftBg = new Paint();
		rectLeft = new RectF();

		paintRightBar = new Paint();
		paintRightBg = new Paint();
		rectRight = new RectF();

		paintLeftNumeral = new Paint();
		paintLeftPercen = new Paint();
		paintLeftDec = new Paint();
		paintLeftTitle = new Paint();

		rectLeftPercen = new RectF();
		boundsLeftNumeral = new Rect();
		boundsLeftPercen = new Rect();

		// The numeral strings start as the default progress values, "45" and "55".
		leftNumeral = leftProgress + "";
		leftDec = DEFAULT_LEFT_DEC_STRING;
		leftTitle = DEFAULT_LEFT_TITLE_STRING;

		paintRightNumeral = new Paint();
		paintRightPercen = new Paint();
		paintRightTitle = new Paint();

		rectRightPercen = new RectF();
		boundsRightNumeral = new Rect();
		boundsRightPercen = new Rect();

		rightNumeral = rightProgress + "";
		rightTitle = DEFAULT_RIGHT_TITLE_STRING;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All drawing happens in init, so a change in size, color or text shows on the next frame.
		super.onDraw(canvas);
		init(canvas);
	}

	/**
	 * get the strokeWidth
	 */
	private int getStrokeWidth() {
		// Scales with view width: 18 px per 600 px, so a 600 px wide view gets 18 and a 300 px one
		// gets 9, truncated to int.
		return (int) (18.00 * this.getWidth() / 600);
	}

	private int getBorderWidth() {
		return (int) (30.00 * this.getWidth() / 600);
	}

	/**
	 * Derives one radius r from the view size so that the left circle (diameter 2r) and the right
	 * ring (diameter r) fit side by side, then draws arcs, numerals, "%" signs and labels in that
	 * order.
	 */
	private void init(Canvas canvas) {
		strokeWidth = getStrokeWidth();
		borderWidth = getBorderWidth();
		float left;// 左圆的left
		float top;// 左圆的top
		float right;// 左圆的right
		float bottom;// 左圆的bottom
		float radius;// 圆的半径

		// Insets by the border plus half the stroke, so the stroke's outer edge stays inside the
		// view.
		left = borderWidth + strokeWidth / 2;
		top = borderWidth + strokeWidth / 2;
		right = this.getWidth() - left;
		bottom = this.getHeight() - top;
		// The width left after the insets and one stroke is split into three radii. For a 600 by
		// 300 view: stroke 18, border 30, left = top = 39, right = 561, bottom = 261, giving r =
		// (561 - 39 - 18) / 3 = 168.
		radius = (right - left - strokeWidth) / 3;
		// 根据控件大小来确定
		if (radius > (bottom - top) / 2) {
			// Height-limited case: in the example 168 > (261 - 39) / 2 = 111, so r = 111 and left
			// = (600 - 333 - 9) / 2 = 129, centering the 3r-wide group horizontally.
			radius = (bottom - top) / 2;
			left = (this.getWidth() - radius * 3 - strokeWidth / 2) / 2;
		} else {
			// Width-limited case: the left circle is centered vertically instead.
			top = (this.getHeight() - radius * 2) / 2;
		}
		// 左圆的right,bottom
		right = left + radius * 2;
		// The left circle is a 2r square; in the example it spans 129..351 by 39..261.
		bottom = top + radius * 2;
		rectLeft = new RectF(left, top, right, bottom);

		// 绘制进度条框
		// 绘制 Left ProgressBg
		paintLeftBg = new Paint();
		paintLeftBg.setAntiAlias(true);
		paintLeftBg.setStyle(Paint.Style.STROKE);
		paintLeftBg.setStrokeWidth(strokeWidth);
		paintLeftBg.setColor(getLeftBgColor());
		paintLeftBg.setStrokeCap(Paint.Cap.ROUND);
		// Arcs start at 150°, measured clockwise from 3 o'clock, so the 240° track opens at the
		// bottom and ends at 30°.
		canvas.drawArc(rectLeft, 150, 240, false, paintLeftBg);

		// 绘制Left 进度条
		paintLeftBar = new Paint();
		paintLeftBar.setAntiAlias(true);
		paintLeftBar.setStyle(Paint.Style.STROKE);
		paintLeftBar.setStrokeWidth(strokeWidth);
		paintLeftBar.setColor(getLeftBarColor());
		paintLeftBar.setStrokeCap(Paint.Cap.ROUND);
		// Integer math: progress 45 gives 45 * 240 / 100 = 108°, and 0 gives an empty sweep.
		int leftProgressEndAngle = getLeftProgress() * 240 / 100;
		canvas.drawArc(rectLeft, 150, leftProgressEndAngle, false, paintLeftBar);

		// 右圆的left,top,right,bottom
		float leftR = left + radius * 2 + strokeWidth / 4 * 3;
		// The right ring starts strokeWidth / 4 * 3 to the right of the left circle, using integer
		// division (18 / 4 * 3 = 12, so leftR = 363 in the example), and its r-sized square is
		// centered vertically.
		float topR = (this.getHeight() - radius) / 2;
		float rightR = leftR + radius;
		float bottomR = topR + radius;
		rectRight = new RectF(leftR, topR, rightR, bottomR);
		// 绘制 Right ProgressBg
		paintRightBg = new Paint();
		paintRightBg.setAntiAlias(true);
		paintRightBg.setStyle(Paint.Style.STROKE);
		// The right ring uses half the left stroke width to match its half-size diameter.
		paintRightBg.setStrokeWidth(strokeWidth / 2);
		paintRightBg.setColor(getRightBgColor());
		paintRightBg.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawArc(rectRight, 180, 210, false, paintRightBg);

		// 绘制 Right 进度条
		paintRightBar = new Paint();
		paintRightBar.setAntiAlias(true);
		paintRightBar.setStyle(Paint.Style.STROKE);
		paintRightBar.setStrokeWidth(strokeWidth / 2);
		paintRightBar.setColor(getRightBarColor());
		paintRightBar.setStrokeCap(Paint.Cap.ROUND);
		// Integer math: progress 55 gives 55 * 210 / 100 = 115°, starting at 180° (9 o'clock).
		int rightProgressEndAngle = getRightProgress() * 210 / 100;
		canvas.drawArc(rectRight, 180, rightProgressEndAngle, false,
				paintRightBar);

		// 绘制Left 进度百分比
		paintLeftNumeral = new Paint();
		paintLeftNumeral.setColor(getNumeralColor());
		paintLeftNumeral.setAntiAlias(true);
		paintLeftNumeral.setTextSize(radius / 1.5f);
		paintLeftNumeral.setTextAlign(Paint.Align.CENTER);
		rectLeftPercen = new RectF(left, top, left + radius * 2,
				top + radius * 9 / 5);
		fontMetrics = paintLeftNumeral.getFontMetricsInt();
		// Centers the digits vertically in a box 1.8r tall from the circle top, so they sit a
		// little above the circle center; fontMetrics.top is negative, which is why it is
		// subtracted.
		int baseline = (int) (rectLeftPercen.top
				+ (rectLeftPercen.bottom - rectLeftPercen.top
						- fontMetrics.bottom + fontMetrics.top) / 2.0f - fontMetrics.top);
		String percentaLeftString = getLeftNumeral();
		canvas.drawText(percentaLeftString, rectLeftPercen.centerX(), baseline,
				paintLeftNumeral);
		boundsLeftNumeral = new Rect();
		paintLeftNumeral.getTextBounds(percentaLeftString, 0,
				percentaLeftString.length(), boundsLeftNumeral);

		// 绘制Left 进值百分比字体%
		paintLeftPercen = new Paint();
		paintLeftPercen.setColor(getNumeralColor());
		paintLeftPercen.setAntiAlias(true);
		paintLeftPercen.setTextSize(radius / 3.25f);
		String percen = "%";
		boundsLeftPercen = new Rect();
		paintLeftPercen.getTextBounds(percen, 0, percen.length(),
				boundsLeftPercen);
		// Half the box height plus half the numeral's negative bounds top, moved down by the
		// height of the "%" glyph, gives the baseline of the "%" sign near the top of the digits.
		float y = (rectLeftPercen.bottom - rectLeftPercen.top) / 2
				+ boundsLeftNumeral.top / 2 + rectLeftPercen.top
				- boundsLeftPercen.top;
		// The numerals are center-aligned, so the left-aligned "%" begins half the numeral's ink
		// width to the right of the circle center.
		canvas.drawText(
				percen,
				left + radius
						+ getTextWidth(percentaLeftString, paintLeftNumeral)
						/ 2, y, paintLeftPercen);

		// 绘制 Left进值字符
		paintLeftDec = new Paint();
		paintLeftDec.setColor(getDecColor());
		paintLeftDec.setAntiAlias(true);
		paintLeftDec.setTextSize(radius / 6.2f);
		paintLeftDec.setTextAlign(Paint.Align.CENTER);
		// The description and title baselines are placed by offsets of r / 2 and 0.9r below the
		// "%" baseline, so they move with the radius.
		canvas.drawText(getLeftDec(), rectLeftPercen.centerX(), y + radius / 2,
				paintLeftDec);

		// 绘制Left 标题
		paintLeftTitle = new Paint();
		paintLeftTitle.setColor(getTitleColor());
		paintLeftTitle.setAntiAlias(true);
		paintLeftTitle.setTextSize(radius / 4.5f);
		paintLeftTitle.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getLeftTitle(), rectLeftPercen.centerX(),
				(float) (y + radius * 0.9), paintLeftTitle);

		// 绘制 Right进度百分比
		paintRightNumeral = new Paint();
		paintRightNumeral.setColor(getNumeralColor());
		paintRightNumeral.setAntiAlias(true);
		// The right numeral is half the size of the left one (r / 3 against r / 1.5), matching the
		// half-size ring.
		paintRightNumeral.setTextSize(radius / 3.0f);
		paintRightNumeral.setTextAlign(Paint.Align.CENTER);
		// The right text box is r wide and 0.8r tall from the ring's top.
		rectRightPercen = new RectF(leftR, topR, leftR + radius, 4 * radius / 5
				+ topR);
		fontMetrics = paintRightNumeral.getFontMetricsInt();
		baseline = (int) (rectRightPercen.top
				+ (rectRightPercen.bottom - rectRightPercen.top
						- fontMetrics.bottom + fontMetrics.top) / 2.0f - fontMetrics.top);
		String percentaRightString = getRightNumeral();
		canvas.drawText(percentaRightString, rectRightPercen.centerX(),
				baseline, paintRightNumeral);
		boundsRightNumeral = new Rect();
		paintRightNumeral.getTextBounds(percentaRightString, 0,
				percentaRightString.length(), boundsRightNumeral);

		// 绘制Right进值百分比字体%
		paintRightPercen = new Paint();
		paintRightPercen.setColor(getNumeralColor());
		paintRightPercen.setAntiAlias(true);
		paintRightPercen.setTextSize(radius / 6.5f);
		boundsRightPercen = new Rect();
		paintRightPercen.getTextBounds(percen, 0, percen.length(),
				boundsRightPercen);
		// Same placement rule as the left "%" sign, using the right box and bounds.
		y = (rectRightPercen.bottom - rectRightPercen.top) / 2
				+ boundsRightNumeral.top / 2 + rectRightPercen.top
				- boundsRightPercen.top;
		canvas.drawText(
				percen,
				leftR + radius / 2
						+ getTextWidth(percentaRightString, paintRightNumeral)
						/ 2, y, paintRightPercen);

		// 绘制 Right标题
		paintRightTitle = new Paint();
		paintRightTitle.setColor(getTitleColor());
		paintRightTitle.setAntiAlias(true);
		paintRightTitle.setTextSize(radius / 5.5f);
		paintRightTitle.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getRightTitle(), rectRightPercen.centerX(), radius / 2
				+ y, paintRightTitle);
		invalidate();
	}

	/**
	 * 
	 * @描述: 获取页面显示后文本的长度
	 */
	public int getTextWidth(String text, Paint mPaint) {
		Rect rect = new Rect();
		// 获取字符串包含范围
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Ink width of the glyphs from getTextBounds, not the advance width; init uses it to place
		// the "%" sign beside the centered numeral.
		int rectWidth = rect.right - rect.left;
		return rectWidth;
	}
	public void addLeftProgress(int _progress){

		// Clamped here and again in setLeftProgress; for example 95 + 10 gives 100 and 5 - 20
		// gives 0.
		int progress = getLeftProgress() + _progress;
		System.out.println(progress);
		if (progress > 100) {
			progress = 100;
		}
		if (progress < 0) {
			progress = 0;
		}
		setLeftProgress(progress);

	}
	public void addRightProgress(int _progress){

		// Same clamping as addLeftProgress, applied to the right value.
		int progress = getRightProgress() + _progress;
		System.out.println(progress);
		if (progress > 100) {
			progress = 100;
		}
		if (progress < 0) {
			progress = 0;
		}
		setRightProgress(progress);

	}
	public int getLeftBgColor() {
		return leftBgColor;
	}

	public void setLeftBgColor(int leftBgColor) {
		this.leftBgColor = leftBgColor;
	}

	public int getLeftBarColor() {
		return leftBarColor;
	}

	public void setLeftBarColor(int leftBarColor) {
		this.leftBarColor = leftBarColor;
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public void setLeftProgress(int leftProgress) {
		// Values above 100 become 100 and negatives become 0, so init never draws more than the
		// full 240° sweep.
		if (leftProgress > 100) {
			leftProgress = 100;
		}
		this.leftProgress = leftProgress < 0 ? 0 : leftProgress;
		// Replaces any text set through setLeftNumeral with the clamped number.
		setLeftNumeral(this.leftProgress + "");
		// Color and text setters do not call invalidate; progress setters do.
		invalidate();
	}

	public int getRightBgColor() {
		return rightBgColor;
	}

	public void setRightBgColor(int rightBgColor) {
		this.rightBgColor = rightBgColor;
	}

	public int getRightBarColor() {
		return rightBarColor;
	}

	public void setRightBarColor(int rightBarColor) {
		this.rightBarColor = rightBarColor;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	/**
	 * Same clamping and numeral update as setLeftProgress; the 210° right sweep is full at 100.
	 */
	public void setRightProgress(int rightProgress) {
		if (rightProgress > 100) {
			rightProgress = 100;
		}
		this.rightProgress = rightProgress < 0 ? 0 : rightProgress;
		setRightNumeral(this.rightProgress + "");
		invalidate();
	}

	public int getNumeralColor() {
		return numeralColor;
	}

	public void setNumeralColor(int numeralColor) {
		this.numeralColor = numeralColor;
	}

	public int getDecColor() {
		return decColor;
	}

	public void setDecColor(int decColor) {
		this.decColor = decColor;
	}

	public String getLeftNumeral() {
		return leftNumeral;
	}

	public void setLeftNumeral(String leftNumeral) {
		this.leftNumeral = leftNumeral;
	}

	public String getLeftDec() {
		return leftDec;
	}

	public void setLeftDec(String leftDec) {
		this.leftDec = leftDec;
	}

	public String getLeftTitle() {
		return leftTitle;
	}

	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}

	public String getRightNumeral() {
		return rightNumeral;
	}

	public void setRightNumeral(String rightNumeral) {
		this.rightNumeral = rightNumeral;
	}

	public String getRightTitle() {
		return rightTitle;
	}

	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/**
	 * 
	 * @param 启动秀场
	 *            持续的秒数
	 * @return void
	 */
	public void startCartoom(int time, int mainLeftProcess, int mainRightProcess) {
		cartoomEngine.startCartoom(time, mainLeftProcess, mainRightProcess);
	}

	/**
	 * 启动秀场
	 * 
	 * @param 持续的秒数
	 * @param 主值进度
	 * @return void
	 */
	public void startLeftCartoom(int time, int mainProcess) {
		cartoomEngine.startLeftCartoom(time, mainProcess);
	}

	/**
	 * 
	 * @param 启动秀场
	 *            持续的秒数 主值进度
	 * @return void
	 */
	public void startRightCartoom(int time, int mainProcess) {
		cartoomEngine.startRightCartoom(time, mainProcess);
	}

	/**
	 * 
	 * @param 停止秀场
	 * @return void
	 */
	public void stopCartoom() {
		cartoomEngine.stopCartoom();
	}

	/**
	 * 
	 * <p>
	 * Title: CartoomEngine
	 * </p>
	 * <p>
	 * Description: 秀场引擎类
	 * </p>
	 */
	class CartoomEngine {
		/**
		 * The only message code; handleMessage reacts to nothing else.
		 */
		private static final int TIMER_ID = 0x10;
		public Handler mHandler;
		/**
		 * Guards against overlapping runs; every start method returns without action while it is
		 * true.
		 */
		public boolean mBCartoom;// 是否正在执行秀场
		public Timer mTimer;// 秀场触发器
		public int mTimerInterval;// 秀场触发时间间隔
		/**
		 * Counts ticks despite the name; each tick adds 1.
		 */
		public float mCurFloatProcess;// 秀场进度
		public int mMainLeftProcess;// 左主进度
		public int mLeftProcess;// 左进度
		public int mMainRightProcess;// 右主进度
		public int mRightProcess;// 右侧进度
		public int mProcess;// 主控进度
		public TimerTask mTimerTask;
		/**
		 * Ticks in a full 0..100 run: 1000 / 50 = 20 ticks per second times the duration in
		 * seconds.
		 */
		public int mMax;// 最大值

		/**
		 * 
		 * <p>
		 * Title: MyTimerTask
		 * </p>
		 * <p>
		 * Description: 针对Timer的Task
		 * </p>
		 */
		class MyTimerTask extends TimerTask {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.TimerTask#run()
			 */
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only posts a message; the progress setters
				// and invalidate run where mHandler handles it.
				Message msg = mHandler.obtainMessage(TIMER_ID);
				msg.sendToTarget();
			}
		}

		/**
		 * 秀场引擎
		 */
		public CartoomEngine() {
			mBCartoom = false;
			mTimerInterval = 50;
			mCurFloatProcess = 0.0f;
			mMainLeftProcess = -1;
			mMainRightProcess = -1;
			// The no-argument Handler binds to the Looper of the thread that builds the engine,
			// here the thread constructing the view.
			mHandler = new Handler() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see android.os.Handler#handleMessage(android.os.Message)
				 */
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case TIMER_ID:
						// Ticks still queued after stopCartoom arrive with mBCartoom false and are
						// dropped.
						if (mBCartoom) {
							// 秀场
							mCurFloatProcess++;
							// Maps ticks to percent; with time 3, mMax is 60 and tick 30 gives 30
							// * 100 / 60 = 50.
							int process = (int) (mCurFloatProcess * 100 / mMax);
							// A side takes part only when its main value is above 0; -1 marks a
							// side not in the current run. It follows the count until it passes
							// that side's overshoot target, then holds there.
							if (mMainLeftProcess > 0) {
								if (process <= mLeftProcess) {
									setLeftProgress(process);
								}
							}
							if (mMainRightProcess > 0) {
								if (process <= mRightProcess) {
									setRightProgress(process);
								}
							}
							// The run ends when the larger target is reached. With mains 45 and
							// 55, targets are 55 and 65, so at time 3 it stops at tick 39 (3900 /
							// 60 = 65) and stopCartoom settles the values on 45 and 55.
							if (process >= mProcess) {
								stopCartoom();
							}
						}
						break;
					}
				}
			};
		}

		/**
		 * 
		 * @param 开启秀场
		 *            时间 左主进度 右主进度
		 * @return void
		 */
		public synchronized void startCartoom(int time, int mainLeftProcess,
				int mainRightProcess) {
			// A duration of 0 or less, or a call while running, does nothing.
			if (time > 0) {
				if (!mBCartoom) {
					mBCartoom = true;
					setLeftProgress(0);
					setRightProgress(0);
					mCurFloatProcess = 0.0f;
					mMainLeftProcess = mainLeftProcess;
					// Each side climbs 10 past its main value, capped at 100, before settling
					// back, giving an overshoot effect.
					mLeftProcess = mMainLeftProcess + 10;
					if (mLeftProcess > 100) {
						mLeftProcess = 100;
					}
					mMainRightProcess = mainRightProcess;
					mRightProcess = mMainRightProcess + 10;
					if (mRightProcess > 100) {
						mRightProcess = 100;
					}
					// The run lasts until the larger of the two targets is reached.
					if (mRightProcess > mLeftProcess) {
						mProcess = mRightProcess;
					} else {
						mProcess = mLeftProcess;
					}
					// Integer arithmetic; the whole 0..100 range takes time seconds, so reaching
					// target T takes about T percent of that time.
					mMax = (1000 / mTimerInterval) * time;
					// A new task and Timer are needed on each start because neither a scheduled
					// TimerTask nor a cancelled Timer can be scheduled again; stopCartoom cancels
					// the Timer, so its thread lives only while a run goes on.
					mTimerTask = new MyTimerTask();
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
				}
			}
		}

		/**
		 * 
		 * @param 启动左秀场
		 *            时间 主进度
		 * @return void
		 */
		public synchronized void startLeftCartoom(int time, int mainProcess) {
			if (time > 0) {
				if (!mBCartoom) {
					mBCartoom = true;
					setLeftProgress(0);
					mCurFloatProcess = 0.0f;
					mMainLeftProcess = mainProcess;
					// Same overshoot rule as startCartoom; mMainRightProcess stays as it was, so
					// the right side is left alone while it is -1.
					mLeftProcess = mMainLeftProcess + 10;
					if (mLeftProcess > 100) {
						mLeftProcess = 100;
					}
					// Only the left target ends this run.
					mProcess = mLeftProcess;
					mMax = (1000 / mTimerInterval) * time;
					mTimerTask = new MyTimerTask();
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
				}
			}
		}

		/**
		 * 
		 * @param 启动右秀场
		 *            时间 主进度
		 * @return void
		 */
		public synchronized void startRightCartoom(int time, int mainProcess) {
			if (time > 0) {
				if (!mBCartoom) {
					mBCartoom = true;
					setRightProgress(0);
					mCurFloatProcess = 0.0f;
					// Mirror of startLeftCartoom for the right ring; the left side is skipped
					// while mMainLeftProcess is -1.
					mMainRightProcess = mainProcess;
					mRightProcess = mMainRightProcess + 10;
					if (mRightProcess > 100) {
						mRightProcess = 100;
					}
					mProcess = mRightProcess;
					mMax = (1000 / mTimerInterval) * time;
					mTimerTask = new MyTimerTask();
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
				}
			}
		}

		/**
		 * 
		 * @param停止秀场
		 * @return void
		 */
		public synchronized void stopCartoom() {
			// Restores each animated side to its main value after the overshoot, then cancels the
			// task and the Timer.
			if (mBCartoom) {
				mBCartoom = false;
				// Only sides with a main value above 0 are settled; a side started with main 0
				// keeps the value the run left on it.
				if (mMainLeftProcess > 0) {
					setLeftProgress(mMainLeftProcess);
				}
				if (mMainRightProcess > 0) {
					setRightProgress(mMainRightProcess);
				}
				// Marks both sides as not in a run so a later single-side start leaves the other
				// side untouched.
				mMainLeftProcess = -1;
				mMainRightProcess = -1;
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
					mTimer.cancel();
				}
			}
		}
	}
}
