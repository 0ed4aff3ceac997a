/*
 * Draws a train departure board on an AWT canvas. Each repaint renders off screen a title, the
 * date, the current time (as text or as digit images) and the next few departures from the table
 * that matches today's weekday or holiday. A timer thread advances a scroll counter and repaints
 * every half second. Key and mouse listeners scroll the list, toggle a table tab bar, and forward
 * table, font and mode changes to a TableChangeRequestListener, which must be set before those
 * keys are pressed. Font, mode and size changes only clear designParamInitialized, so the layout
 * is recomputed from font metrics and component size on the next paint.
 */
package shin.tools.nexttrain;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 次の電車表示の本体Componentです。
 *
 */
public class NextTrainComponent extends Canvas {

	/**
	 * Null makes paint draw the setup instructions instead of a board, and makes scrollTable
	 * return without scrolling; setNextTimeTable replaces it.
	 */
	NextTimeTable ntt = null;
	private int tableNum; // 時刻表の数。
	private int tableIndex; // 現在表示中の時刻表のindex.
	/**
	 * Only read when labelling tabs with ":AM" or ":PM"; while they hold -1 no tab index matches,
	 * so no tab gets a suffix.
	 */
	private int amTableIndex = -1;
	private int pmTableIndex = -1;
	/**
	 * The left, right, '*' and '#' key handlers call this without a null check, so it must be set
	 * before those keys arrive.
	 */
	TableChangeRequestListener tableChangeRequestListener = null;
	private ComponentAdapter componentAdapter;
	private KeyAdapter keyAdapter;

	private Timer ticker;
	/**
	 * Incremented on each 500 ms tick; paint multiplies it by 8 to get the scroll offset in
	 * pixels, and a table change resets it to 0 so scrolling restarts from the left.
	 */
	int counter;
	/**
	 * Remaining ticks for which the tab bar is drawn; paint shows the bar only while this is above
	 * 0.
	 */
	int selectionTabCounter;

	/**
	 * Epoch seconds and AM flag recorded by the last paint that had a table; paint compares
	 * against them to decide whether to skip drawing.
	 */
	private long paintTimeSecs;
	private boolean paintTimeAM;
	private int displayMode = CLOCK;

	/**
	 * BASIC modes use two-line rows below a date band, CLOCK modes use a digit-image clock with
	 * one-line rows, and the PASTEL variants swap in the pastel palette.
	 */
	public static final int BASIC = 1;
	public static final int CLOCK = 2;
	public static final int BASIC_PASTEL = 3;
	public static final int CLOCK_PASTEL = 4;

	private int fontSize = FONT_SIZE_MEDIUM;
	public static final int FONT_SIZE_SMALL = 12;
	public static final int FONT_SIZE_MEDIUM = 24;
	public static final int FONT_SIZE_LARGE = 36;

	// 高さの基本単位など。フォントや画面サイズが変わったときは、再計算すること。
	boolean designParamInitialized = false; // falseのときは、次回の描画時にデザインパラメータを再計算する。

	/**
	 * Every value from here to ATTR_LEFT_MERGIN is overwritten by the design-param methods on the
	 * first paint, so these are only starting values; SCROLL_STRING_MERGIN is never recomputed.
	 */
	private int SHOW_TRAIN_NUMBER = 3;
	private int ONE_TRAIN_Y_DELTA = 24;
	private int ONE_LINE_Y_DELTA = 12;
	private int TIME_2_STR_WIDTH = 30;
	private int TIME_3_STR_WIDTH = 48;
	private int DEPT_ORDER_STR_WIDTH = 36;
	private int ATTR_LEFT_MERGIN = 12;
	/**
	 * Pixel gap between the end of a scrolling string and its repeated copy that follows it.
	 */
	private int SCROLL_STRING_MERGIN = 36;

	/**
	 * Zero in the BASIC layout; 48 or 88 pixels in the CLOCK layout, depending on width.
	 */
	private int CLOCK_HEIGHT = 0;
	private int CLOCK_LEFT_MERGIN = 0;
	private int ASCENT = 0;

	/**
	 * Used both by the Enter toggle and by the left/right table change to reopen the tab bar for
	 * its full duration.
	 */
	private static final int SELECTION_TAB_COUNT_TO_SHOW = 10;

	// カラーリング
	private Color BLUE = Color.blue;
	private Color WHITE = Color.white;
	private Color BLACK = Color.black;
	private Color GRAY = new Color(64, 64, 64);
	private Color LIGHT_GRAY = new Color(191, 191, 191);
	private Color RED = Color.red;
	private Color ORANGE = new Color(255, 255, 136);
	private Color GREEN = Color.green;

	/**
	 * Chosen by paint according to the display mode, right after the layout is recomputed.
	 */
	private Palette currentPalette;
	private Palette basicPalette;
	private Palette pastelPalette;

	// スクロール関連
	boolean followTime = true; // false = 現在時刻を無視、自由にスクロール
	/**
	 * scrollTable flips this on every one-row scroll, so each train keeps the same stripe colour
	 * while the list moves under it.
	 */
	private boolean BGstat = true; // trueのときは奇数行、falseのときは偶数行をbackground2で塗る。
	/**
	 * Train drawn in the top row; while followTime is true paint pins it to the next departure,
	 * otherwise scrollTable moves it one train at a time.
	 */
	private TrainIndex firstTrainToShow = null;
	/**
	 * Next departure as found by the last paint; scrollTable compares against it to decide whether
	 * the list has returned to following the clock.
	 */
	private TrainIndex currentNextTrain = null;

	/**
	 * Lazy caches filled by getDigitImage, one slot per digit 0 to 9; resetImages replaces them so
	 * a size change loads the image set for the new width.
	 */
	Image[] digitImages = null;
	Image[] smallDigitImages = null;
	Image bgImage = null;

	/**
	 * Shared by the date line, countdowns, attribute lists and timeStr; each use clears it first
	 * and turns it into a String before the next use.
	 */
	private StringBuffer sb = new StringBuffer(5);

	/**
	 * Lays out two-line train rows, with times on the first line and attributes on the second,
	 * below three header lines (title, date, time). Example: height 320 and line height 30 give
	 * (320 - 90) / 60 = 3 trains. The palette assigned here is replaced by paint straight after
	 * the call.
	 */
	private void setBasicDesignParam(FontMetrics fm) {
		ONE_LINE_Y_DELTA = fm.getHeight();
		ASCENT = fm.getAscent();
		ONE_TRAIN_Y_DELTA = ONE_LINE_Y_DELTA * 2;
		CLOCK_HEIGHT = 0;
		CLOCK_LEFT_MERGIN = 0;
		SHOW_TRAIN_NUMBER = (this.getHeight() - ONE_LINE_Y_DELTA * 3) / ONE_TRAIN_Y_DELTA;

		designParamInitialized = true;
		// 表示文字列の幅を計算し、保存しておく。
		TIME_2_STR_WIDTH = fm.stringWidth("00:00");
		TIME_3_STR_WIDTH = fm.stringWidth("00:00:00");
		// The order column is sized to the widest label used in BASIC mode.
		DEPT_ORDER_STR_WIDTH = fm.stringWidth("次々発");
		ATTR_LEFT_MERGIN = 12;

		resetImages();

		currentPalette = pastelPalette;
	}

	/**
	 * Lays out the CLOCK mode: a title line, a date line and the clock image, then one-line rows.
	 * The first train takes two lines, one for its time and countdown and one for its attributes,
	 * which is why three lines are subtracted when counting trains.
	 */
	private void setClockDesignParam(FontMetrics fm) {
		ONE_LINE_Y_DELTA = fm.getHeight();
		ASCENT = fm.getAscent();
		ONE_TRAIN_Y_DELTA = ONE_LINE_Y_DELTA;
		// Below 220 px the 120 px wide small clock is centred instead of the 220 px one; for
		// example, width 200 gives a margin of (200 - 120) / 2 = 40.
		if (this.getWidth() < 220) {
			// 画面幅に合わせて、小さい時計を使う。
			CLOCK_HEIGHT = 48;
			CLOCK_LEFT_MERGIN = (getWidth() - 120) / 2;
		} else {
			CLOCK_HEIGHT = 88;
			CLOCK_LEFT_MERGIN = (getWidth() - 220) / 2;
		}
		SHOW_TRAIN_NUMBER = (this.getHeight() - ONE_LINE_Y_DELTA * 3 - CLOCK_HEIGHT) / ONE_TRAIN_Y_DELTA;
		designParamInitialized = true;
		// 表示文字列の幅を計算し、保存しておく。
		TIME_2_STR_WIDTH = fm.stringWidth("00:00");
		TIME_3_STR_WIDTH = fm.stringWidth("00:00:00");
		DEPT_ORDER_STR_WIDTH = fm.stringWidth("次");
		// Attributes start right after the order and time columns, each followed by a 3 px gap,
		// which is the same x used for the countdown.
		ATTR_LEFT_MERGIN = (DEPT_ORDER_STR_WIDTH + 3 + TIME_2_STR_WIDTH + 3);

		resetImages();

		currentPalette = pastelPalette;
	}

	/**
	 * Loads the clock background that matches the width threshold used by the layout. The digit
	 * arrays are replaced with empty ones so getDigitImage reloads digits at the size matching the
	 * current width. Toolkit images load asynchronously, and drawImage with this component as
	 * observer repaints once they are ready.
	 */
	private void resetImages() {
		// 時計関係の画像読み込み。
		bgImage = Toolkit.getDefaultToolkit().createImage(
				(NextTrainComponent.class).getResource("/img/" + (this.getWidth() < 220 ? "clock_bg.png" : "clock_bg_l.png")));

		digitImages = new Image[10];
		smallDigitImages = new Image[10];
	}

	/**
	 * Registers the listeners, starts the ticker and builds both palettes. The ticker starts with
	 * no delay, so a paint can run before any table is set, which shows the instructions.
	 */
	public NextTrainComponent() {
		componentAdapter = new ComponentAdapter() {
			// Takes keyboard focus when shown, so arrow and Enter keys reach the key listener
			// without a click.
			public void componentShown(ComponentEvent ce) {
				requestFocus();
			}

			// A resize only marks the layout stale; the next paint recomputes rows, clock size and
			// images for the new size.
			public void componentResized(ComponentEvent ce) {
				designParamInitialized = false;
			}
		};

		this.addComponentListener(componentAdapter);

		this.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				requestFocus();
			}
		});

		keyAdapter = new KeyAdapter() {
			// Up and Down scroll the list by one train. Enter returns to the current train when
			// the list has been scrolled away; otherwise it toggles the tab bar on or off.
			public synchronized void keyReleased(KeyEvent ke) {
				int keycode = ke.getKeyCode();
				switch (keycode) {
				case KeyEvent.VK_UP:
				case KeyEvent.VK_DOWN:
					scrollTable(keycode);
					break;
				case KeyEvent.VK_ENTER:
					if (!followTime) {
						// 戻り処理
						showCurrentTrain();
					} else {
						// 時刻表選択タブのトグル処理。
						if (selectionTabCounter > 0) {
							selectionTabCounter = 0;
							repaint();
						} else {
							selectionTabCounter = SELECTION_TAB_COUNT_TO_SHOW;
							repaint();
						}
					}
					break;
				case KeyEvent.VK_LEFT: // 左の時刻表へ
					// The raw key code is forwarded; it equals REQUEST_PREVIOUS_TABLE or
					// REQUEST_NEXT_TABLE in the listener interface.
					tableChangeRequestListener.receiveTableChangeRequest(KeyEvent.VK_LEFT);
					selectionTabCounter = SELECTION_TAB_COUNT_TO_SHOW;
					counter = 0;
					break;
				case KeyEvent.VK_RIGHT: // 右の時刻表へ
					tableChangeRequestListener.receiveTableChangeRequest(KeyEvent.VK_RIGHT);
					selectionTabCounter = SELECTION_TAB_COUNT_TO_SHOW;
					counter = 0;
					break;
				default:
					break;
				}
			}

			// '*' and '#' only send requests through the listener; this handler does not call
			// setNextFontSize or setNextDisplayMode itself.
			public void keyTyped(KeyEvent ke) {
				char keychar = ke.getKeyChar();
				switch (keychar) {
				case '*':
					tableChangeRequestListener.receiveTableChangeRequest(TableChangeRequestListener.REQUEST_NEXT_FONT_SIZE);
					break;
				case '#':
					tableChangeRequestListener.receiveTableChangeRequest(TableChangeRequestListener.REQUEST_NEXT_DISPLAY_MODE);
					break;
				default:
					break;
				}
			}

		};

		this.addKeyListener(keyAdapter);

		counter = 0;
		selectionTabCounter = 0;
		// java.util.Timer runs its tasks on its own thread, so the tick calls repaint off the
		// event thread, and repaint only queues a paint.
		ticker = new Timer();

		// The timer ticks every 500 ms. Each tick advances the scroll counter, counts down how
		// long the tab bar stays visible (10 ticks, about 5 seconds), and repaints. The key
		// handler sets both counters too, so both hold the key handler's lock.
		ticker.schedule(new TimerTask() {
			public void run() {
				synchronized (keyAdapter) {
					counter++;
					if (selectionTabCounter > 0) {
						selectionTabCounter--;
					}
				}
				repaint();
			}
		}, 0, 500);

		// The basic palette draws light text on black and dark-grey stripes.
		basicPalette = new Palette();
		basicPalette.titleBackground = this.BLACK;
		basicPalette.titleForeground = this.WHITE;
		basicPalette.todayBackground = this.LIGHT_GRAY;
		basicPalette.todayForeground = this.BLACK;
		basicPalette.clockBackground = this.WHITE;
		basicPalette.background1 = this.BLACK;
		basicPalette.background2 = this.GRAY;
		basicPalette.departureOrder = this.RED;
		basicPalette.departureTime = this.GREEN;
		basicPalette.leftTime = this.WHITE;
		basicPalette.attribute = this.ORANGE;
		basicPalette.tabBackground = this.WHITE;
		basicPalette.selectedTabBackground = this.LIGHT_GRAY;
		basicPalette.tabBorder = this.BLACK;

		// The pastel palette uses an orange title bar and light yellow and green stripes.
		pastelPalette = new Palette();
		pastelPalette.titleBackground = new Color(255, 187, 51);
		pastelPalette.titleForeground = this.WHITE;
		pastelPalette.todayBackground = this.WHITE;
		pastelPalette.todayForeground = this.LIGHT_GRAY;
		pastelPalette.clockBackground = this.WHITE;
		pastelPalette.background1 = new Color(255, 255, 179);
		pastelPalette.background2 = new Color(221, 255, 221);
		pastelPalette.departureOrder = new Color(255, 136, 136);
		pastelPalette.departureTime = this.GREEN;
		pastelPalette.leftTime = this.LIGHT_GRAY;
		pastelPalette.attribute = new Color(136, 136, 255);
		pastelPalette.tabBackground = this.LIGHT_GRAY;
		// The selected tab reuses the title bar colour, so the current table stands out in the
		// pastel theme.
		pastelPalette.selectedTabBackground = pastelPalette.titleBackground;
		pastelPalette.tabBorder = this.WHITE;

		// Only used until the first paint, which picks the palette by mode.
		currentPalette = basicPalette;

		// Allocated here as well, so getDigitImage always has arrays to fill even before the first
		// layout pass.
		digitImages = new Image[10];
		smallDigitImages = new Image[10];
	}

	public void setTableChangeRequestListener(TableChangeRequestListener tableChangeRequestListener) {
		this.tableChangeRequestListener = tableChangeRequestListener;
	}

	/**
	 * Overridden so AWT does not clear the canvas before painting; because paint copies a complete
	 * off-screen image, the frame is replaced in one step.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Draws into a fresh BufferedImage and copies it to the screen only at the end. The sections
	 * are drawn in order: title, date, time or clock, train rows, and the tab bar. It returns
	 * without copying the image when there is no table, and when the AM/PM check below skips the
	 * frame.
	 */
	public void paint(Graphics graphics) {

		// let's try doing eveything OFF SCREEN
		BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();

		// Copied once so the whole frame uses one mode even if another thread changes displayMode
		// during the paint.
		int mode = displayMode;

		g.setFont(chooseFont(g));
		FontMetrics fm = g.getFontMetrics();

		// The layout is rebuilt first, then the palette is chosen by mode, which overrides the
		// pastel palette set inside the design-param methods.
		if (!designParamInitialized) {

			switch (mode) {
			case BASIC:
				setBasicDesignParam(fm);
				currentPalette = basicPalette;
				break;
			case BASIC_PASTEL:
				setBasicDesignParam(fm);
				currentPalette = pastelPalette;
				break;
			case CLOCK:
				setClockDesignParam(fm);
				currentPalette = basicPalette;
				break;
			case CLOCK_PASTEL:
				setClockDesignParam(fm);
				currentPalette = pastelPalette;
				break;
			default:
				break;
			}
		}

		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		int nowMonth = cal.get(Calendar.MONTH) + 1;
		int nowDay = cal.get(Calendar.DAY_OF_MONTH);
		int nowWeekday = cal.get(Calendar.DAY_OF_WEEK);
		int nowHour = cal.get(Calendar.HOUR_OF_DAY);
		int nowMinute = cal.get(Calendar.MINUTE);
		int nowSecond = cal.get(Calendar.SECOND);
		// A non-null result is the holiday name. It selects the holiday table, is printed in BASIC
		// mode, and replaces the weekday with "休" in CLOCK mode.
		String holiday = JapaneseTransportHoliday.checkJapaneseTransportHoliday(nowYear, nowMonth, nowDay, nowWeekday);

		// The text is drawn with the title foreground colour on the image's initial black
		// background, one line apart.
		if (ntt == null) {
			// 時刻表がない場合は、取扱説明表示。
			g.setColor(currentPalette.titleForeground);
			g.drawString("(1)パソコンを使って", 0, ASCENT);
			g.drawString("時刻表送信サイトに", 0, ASCENT + ONE_LINE_Y_DELTA);
			g.drawString("アクセスし、時刻表", 0, ASCENT + ONE_LINE_Y_DELTA * 2);
			g.drawString("を送信して下さい。", 0, ASCENT + ONE_LINE_Y_DELTA * 3);
			g.drawString("http://timetable", 0, ASCENT + ONE_LINE_Y_DELTA * 4);
			g.drawString(".example/vnt/", 0, ASCENT + ONE_LINE_Y_DELTA * 5);
			g.drawString("(2)設定→時刻表取得", 0, ASCENT + ONE_LINE_Y_DELTA * 7);
			g.drawString("から時刻表を受信して", 0, ASCENT + ONE_LINE_Y_DELTA * 8);
			g.drawString("下さい。", 0, ASCENT + ONE_LINE_Y_DELTA * 9);
			graphics.drawImage(img, 0, 0, this);

			return;

		} else {
			// A local reference keeps the frame on one table even if setNextTimeTable swaps the
			// field during the paint.
			NextTimeTable ntt = this.ntt; // 自身のntt変更対応。
			long nowSecs = System.currentTimeMillis() / 1000L;
			boolean isAM = isAM();

			// The frame is drawn only when the AM flag matches the previous paint and no more than
			// a day has passed. Otherwise the values are recorded and nothing is copied, so the
			// old frame stays up until the next tick about 500 ms later. Example: a paint at
			// 11:59:59 records AM; at 12:00:00 isAM is false, so that frame is skipped. The first
			// paint with a table is also skipped, because paintTimeSecs starts at 0.
			if (paintTimeAM == isAM && nowSecs - paintTimeSecs <= 24 * 60 * 60) {
				paintTimeSecs = nowSecs;
				paintTimeAM = isAM;
			} else {
				// 午前午後が変わった、または前回の描画から24時間を超えたときは、今回は描画しない。
				paintTimeSecs = nowSecs;
				paintTimeAM = isAM;
				return;
			}

			// 1. タイトル部表示。
			NextTimeTable.SmallTable todaysSmallTable = chooseTodaysSmallTable(ntt, nowWeekday, holiday != null);

			// 1.1. タイトル部背景表示
			int dispWidth = getWidth();
			g.setColor(currentPalette.titleBackground);
			g.fillRect(0, 0, getWidth(), ONE_LINE_Y_DELTA);

			// 1.2. タイトルの表示
			// タイトルの横幅と画面の横幅を比べ、画面に収まらなかったらスクロール表示
			int titleStrWidth = fm.stringWidth(todaysSmallTable.title);
			int xPosOfTitle = 0, xPosOfTitle2 = 0;
			// The title moves 8 px per tick and repeats with a period of titleStrWidth +
			// SCROLL_STRING_MERGIN. Example: title 300, width 240, counter 40: 320 % 336 = 320, so
			// x = 36 - 320 = -284, and the second copy at -284 + 336 = 52 is drawn.
			if (titleStrWidth > dispWidth) {
				xPosOfTitle = SCROLL_STRING_MERGIN - (counter * 8) % (titleStrWidth + SCROLL_STRING_MERGIN);
				xPosOfTitle2 = xPosOfTitle + titleStrWidth + SCROLL_STRING_MERGIN;
			}
			g.setColor(currentPalette.titleForeground);
			g.drawString(todaysSmallTable.title, xPosOfTitle, ASCENT);
			if (xPosOfTitle2 < dispWidth) {
				g.drawString(todaysSmallTable.title, xPosOfTitle2, ASCENT);
			}

			// 2. 今日の日付表示(1行)
			if (mode == BASIC || mode == BASIC_PASTEL) {
				g.setColor(currentPalette.todayBackground);
				g.fillRect(0, ONE_LINE_Y_DELTA, getWidth(), ONE_LINE_Y_DELTA * 2);
				g.setColor(currentPalette.todayForeground);
				sb.delete(0, sb.length());
				sb.append(nowYear);
				sb.append("年");
				sb.append(nowMonth);
				sb.append("月");
				sb.append(nowDay);
				sb.append("日(");
				switch (nowWeekday) {
				case Calendar.SUNDAY:
					sb.append("日");
					break;
				case Calendar.MONDAY:
					sb.append("月");
					break;
				case Calendar.TUESDAY:
					sb.append("火");
					break;
				case Calendar.WEDNESDAY:
					sb.append("水");
					break;
				case Calendar.THURSDAY:
					sb.append("木");
					break;
				case Calendar.FRIDAY:
					sb.append("金");
					break;
				case Calendar.SATURDAY:
					sb.append("土");
					break;
				default:
					break;
				}
				sb.append(")");
				g.drawString(sb.toString(), 8, ONE_LINE_Y_DELTA + ASCENT);
			} else if (mode == CLOCK || mode == CLOCK_PASTEL) {
				g.setColor(currentPalette.clockBackground);
				g.fillRect(0, ONE_LINE_Y_DELTA, getWidth(), ONE_LINE_Y_DELTA);
				g.setColor(currentPalette.todayForeground);
				sb.delete(0, sb.length());
				sb.append(nowYear);
				sb.append("年");
				sb.append(nowMonth);
				sb.append("月");
				sb.append(nowDay);
				sb.append("日 (");
				if (holiday != null) {
					sb.append("休");
				} else {
					switch (nowWeekday) {
					case Calendar.SUNDAY:
						sb.append("日");
						break;
					case Calendar.MONDAY:
						sb.append("月");
						break;
					case Calendar.TUESDAY:
						sb.append("火");
						break;
					case Calendar.WEDNESDAY:
						sb.append("水");
						break;
					case Calendar.THURSDAY:
						sb.append("木");
						break;
					case Calendar.FRIDAY:
						sb.append("金");
						break;
					case Calendar.SATURDAY:
						sb.append("土");
						break;
					default:
						break;
					}
				}
				sb.append(")");
				g.drawString(sb.toString(), CLOCK_LEFT_MERGIN + 8, ONE_LINE_Y_DELTA + ASCENT + 1);
			}

			// 3. 現在時刻表示(1行)
			if (mode == BASIC || mode == BASIC_PASTEL) {
				if (holiday != null) {
					g.drawString(holiday, 2, ONE_LINE_Y_DELTA * 2 + ASCENT);
				}
				// Right-aligned using the precomputed width of "00:00:00"; with the monospaced
				// font every time string has that width.
				g.drawString(timeStr3(nowHour, nowMinute, nowSecond), getWidth() - TIME_3_STR_WIDTH, ONE_LINE_Y_DELTA * 2 + ASCENT);
			} else if (mode == CLOCK || mode == CLOCK_PASTEL) {
				g.setColor(currentPalette.clockBackground);
				g.fillRect(0, ONE_LINE_Y_DELTA * 2, dispWidth, CLOCK_HEIGHT);
				g.drawImage(bgImage, CLOCK_LEFT_MERGIN, ONE_LINE_Y_DELTA * 2, this);
				// hx: 時の左端、hy: 数字の上端、dw: 数字の幅、hxdec: 数字の間隔、cx: 時と分の間隔
				// smdw: 秒の数字の幅、smdec: 秒の数字の間隔、smy: 秒の上端、sxdec: 分と秒の間隔
				int hx, hy, hxdec, cx, dw, smdw, smdec, smy, sxdec;
				hx = CLOCK_LEFT_MERGIN + 6;
				hy = 11;
				dw = 17;
				hxdec = 3;
				cx = 10;
				smdw = 10;
				smdec = 2;
				smy = 22;
				sxdec = 2;

				if (getWidth() >= 220) {
					hx = CLOCK_LEFT_MERGIN + 10;
					hy = 20;
					dw = 33;
					hxdec = 4;
					cx = 18;
					smdw = 17;
					smdec = 3;
					smy = 43;
					sxdec = 4;
				}
				// Minutes start after the two hour digits and the colon gap, and seconds after the
				// two minute digits. Example for the small clock: wx2 = hx + 34 + 3 + 10 = hx +
				// 47, and sx = wx2 + 34 + 3 + 2 = wx2 + 39.
				int wx2 = hx + dw * 2 + hxdec + cx;
				int sx = wx2 + dw * 2 + hxdec + sxdec;
				// now draw.
				// hour
				int digit1 = nowHour / 10;
				int digit2 = nowHour % 10;
				g.drawImage(this.getDigitImage(digit1, false), hx, ONE_LINE_Y_DELTA * 2 + hy, this);
				g.drawImage(this.getDigitImage(digit2, false), hx + dw + hxdec, ONE_LINE_Y_DELTA * 2 + hy, this);
				// minute
				digit1 = nowMinute / 10;
				digit2 = nowMinute % 10;
				g.drawImage(this.getDigitImage(digit1, false), wx2, ONE_LINE_Y_DELTA * 2 + hy, this);
				g.drawImage(this.getDigitImage(digit2, false), wx2 + dw + hxdec, ONE_LINE_Y_DELTA * 2 + hy, this);
				// second
				digit1 = nowSecond / 10;
				digit2 = nowSecond % 10;
				// Seconds use the small digit images, placed lower (smy), so they sit on the
				// baseline of the larger digits.
				g.drawImage(this.getDigitImage(digit1, true), sx, ONE_LINE_Y_DELTA * 2 + smy, this);
				g.drawImage(this.getDigitImage(digit2, true), sx + smdw + smdec, ONE_LINE_Y_DELTA * 2 + smy, this);
			}

			// 4. 本日時刻表のSHOW_TRAIN_NUMBER分を表示。
			// 同時に、時刻表スクロール処理も実行する。
			TrainIndex currentNext = findNextTrainFromCurrentTime(todaysSmallTable, nowHour, nowMinute);
			currentNextTrain = currentNext;
			// While following the clock, the top row is pinned to the next departure; after a
			// manual scroll it stays where scrollTable left it.
			if (followTime) {
				firstTrainToShow = currentNext;
			}
			// nextNext and next3 are used only to label rows by comparing positions.
			TrainIndex nextNext = findNextTrainFromIndex(todaysSmallTable, currentNext);
			TrainIndex next3 = findNextTrainFromIndex(todaysSmallTable, nextNext);

			TrainIndex firstToShow = firstTrainToShow;
			// The extra pass after SHOW_TRAIN_NUMBER rows only paints the stripe of the partial
			// row below the last full one.
			for (int i = 0; i < SHOW_TRAIN_NUMBER + 1; i++) {
				int hour = firstToShow.hour;
				int minuteIndex = firstToShow.min_index;
				int minute = todaysSmallTable.minutes[hour][minuteIndex];
				if (mode == BASIC || mode == BASIC_PASTEL) {
					// Rows alternate stripe colours by index, and BGstat decides whether even or
					// odd rows get background2.
					int rest = i % 2;
					if ((BGstat && rest == 1) || (!BGstat && rest == 0)) {
						g.setColor(currentPalette.background2);
					} else {
						g.setColor(currentPalette.background1);
					}
					g.fillRect(0, ONE_LINE_Y_DELTA * 3 + ONE_TRAIN_Y_DELTA * i, dispWidth, ONE_TRAIN_Y_DELTA);
					if (i == SHOW_TRAIN_NUMBER) {
						break; // 最後の行は背景だけ塗って、描画終了。
					}

					g.setColor(currentPalette.departureOrder);
					String departureOrder = " ---- ";
					// Labels come from comparing positions, so rows after the third departure, or
					// all rows once the list is scrolled far enough, show " ---- ".
					if (firstToShow.equals(currentNext)) {
						departureOrder = " 先発 ";
					} else if (firstToShow.equals(nextNext)) {
						departureOrder = " 次発 ";
					} else if (firstToShow.equals(next3)) {
						departureOrder = "次々発";
					}
					g.drawString(departureOrder, 0, ONE_LINE_Y_DELTA * 3 + ONE_TRAIN_Y_DELTA * i + ASCENT);
					g.setColor(currentPalette.departureTime);
					g.drawString(timeStr(hour, minute), DEPT_ORDER_STR_WIDTH + 3, ONE_LINE_Y_DELTA * 3 + ONE_TRAIN_Y_DELTA * i + ASCENT);

					{
						// calc "あと〜分"
						int diffHour = hour - nowHour;
						if (diffHour < 0) {
							diffHour += 24;
						}
						int diffMinute = minute - nowMinute;
						// diffMinute is counted from one minute before departure. For a train at
						// 10:05 and a current time of 10:03, the result is 5-3-1 = 1, so "あと1分" is
						// shown. For a train at 10:03 at 10:03, the value is -1+60 with one hour
						// borrowed, giving -1*60+59 = -1, which is below 0 and not drawn.
						if (diffMinute < 0) {
							diffMinute += 59; // 1分手前にずらした上で繰り下げる。
							diffHour--;
						} else {
							diffMinute -= 1; // 数える時刻を1分手前にずらす。
							if (diffMinute < 0) {
								diffMinute += 60;
								diffHour--;
							}
						}
						int diff = diffHour * 60 + diffMinute;
						if (diff >= 0 && diff < 720) {
							// 12時間先までの表示しか行なわない。
							sb.delete(0, sb.length());
							sb.append("あと");
							sb.append(diff);
							sb.append("分");

							g.setColor(currentPalette.leftTime);
							g.drawString(sb.toString(), DEPT_ORDER_STR_WIDTH + 3 + TIME_2_STR_WIDTH + 3, ONE_LINE_Y_DELTA * 3 + ONE_TRAIN_Y_DELTA * i + ASCENT);
						}
					}

					g.setColor(currentPalette.attribute);
					// The attribute bundle of this train is decoded into indices into
					// attrDefinitions, and their texts are joined with single spaces.
					long attrs = todaysSmallTable.attributes[hour][minuteIndex];
					int attrNum = NextTimeTable.getAttributeNum(attrs);
					if (attrNum > 0) {
						sb.delete(0, sb.length());
						for (int j = 0; j < attrNum; j++) {
							int attrNo = NextTimeTable.getNthAttrFlagInAttrBundle(attrs, j);
							sb.append(ntt.attrDefinitions[attrNo]);
							if (j < attrNum - 1) {
								sb.append(" ");
							}
						}
						int attrStrWidth = fm.stringWidth(sb.toString());
						// The list scrolls like the title when it does not fit after
						// ATTR_LEFT_MERGIN; otherwise it is drawn at that margin.
						if (attrStrWidth + ATTR_LEFT_MERGIN > dispWidth) {
							// 画面に収まらなかったらスクロール表示
							int xPosOfAttr, xPosOfAttr2;
							xPosOfAttr = SCROLL_STRING_MERGIN - (counter * 8) % (attrStrWidth + SCROLL_STRING_MERGIN);
							xPosOfAttr2 = xPosOfAttr + attrStrWidth + SCROLL_STRING_MERGIN;

							g.drawString(sb.toString(), xPosOfAttr, ONE_LINE_Y_DELTA * 3 + ONE_TRAIN_Y_DELTA * i + ONE_LINE_Y_DELTA + ASCENT);
							if (xPosOfAttr2 < dispWidth) {
								g.drawString(sb.toString(), xPosOfAttr2, ONE_LINE_Y_DELTA * 3 + ONE_TRAIN_Y_DELTA * i + ONE_LINE_Y_DELTA + ASCENT);
							}
						} else {
							g.drawString(sb.toString(), ATTR_LEFT_MERGIN, ONE_LINE_Y_DELTA * 3 + ONE_TRAIN_Y_DELTA * i + ONE_LINE_Y_DELTA + ASCENT);
						}
					}

				} else if (mode == CLOCK || mode == CLOCK_PASTEL) {
					// In CLOCK mode the row stripe colour is kept in a variable because it is
					// needed again to mask overflowing attribute text.
					int rest = i % 2;
					Color rowBackground;
					if ((BGstat && rest == 1) || (!BGstat && rest == 0)) {
						rowBackground = currentPalette.background2;
					} else {
						rowBackground = currentPalette.background1;
					}
					g.setColor(rowBackground);
					// The first row is two lines tall (time line plus attribute line); each later
					// row is a single line at line i + 1.
					if (i == 0) {
						g.fillRect(0, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT, dispWidth, ONE_LINE_Y_DELTA * 2);
					} else {
						g.fillRect(0, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + ONE_LINE_Y_DELTA * (i + 1), dispWidth, ONE_LINE_Y_DELTA);
					}
					if (i == SHOW_TRAIN_NUMBER) {
						break; // 最後の行は背景だけ塗って、描画終了。
					}

					// Attributes are drawn before the order and time, so on later rows the mask
					// fill and then the order and time text land on top of any overflow.
					g.setColor(currentPalette.attribute);
					long attrs = todaysSmallTable.attributes[hour][minuteIndex];
					int attrNum = NextTimeTable.getAttributeNum(attrs);
					if (attrNum > 0) {
						sb.delete(0, sb.length());
						for (int j = 0; j < attrNum; j++) {
							int attrNo = NextTimeTable.getNthAttrFlagInAttrBundle(attrs, j);
							sb.append(ntt.attrDefinitions[attrNo]);
							if (j < attrNum - 1) {
								sb.append(" ");
							}
						}
						int attrStrWidth = fm.stringWidth(sb.toString());
						if (attrStrWidth + ATTR_LEFT_MERGIN > dispWidth) {
							// 画面に収まらなかったらスクロール表示
							int xPosOfAttr, xPosOfAttr2;
							xPosOfAttr = SCROLL_STRING_MERGIN - (counter * 8) % (attrStrWidth + SCROLL_STRING_MERGIN);
							xPosOfAttr2 = xPosOfAttr + attrStrWidth + SCROLL_STRING_MERGIN;

							g.drawString(sb.toString(), xPosOfAttr, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + ONE_LINE_Y_DELTA * (i + 1) + ASCENT);
							if (xPosOfAttr2 < dispWidth) {
								g.drawString(sb.toString(), xPosOfAttr2, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + ONE_LINE_Y_DELTA * (i + 1) + ASCENT);
							}
							if (i != 0) {
								// 発車順と時刻の欄に流れ込んだ属性文字列を背景色で消す。
								g.setColor(rowBackground);
								g.fillRect(0, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + ONE_LINE_Y_DELTA * (i + 1), ATTR_LEFT_MERGIN, ONE_LINE_Y_DELTA);
							}
						} else {
							g.drawString(sb.toString(), ATTR_LEFT_MERGIN, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + ONE_LINE_Y_DELTA * (i + 1) + ASCENT);
						}
					}

					// Only the first row shows a countdown in CLOCK mode, using the same
					// one-minute shift as the BASIC rows.
					if (i == 0) {
						// calc "あと〜分"
						int diffHour = hour - nowHour;
						if (diffHour < 0) {
							diffHour += 24;
						}
						int diffMinute = minute - nowMinute;
						if (diffMinute < 0) {
							diffMinute += 59; // 1分手前にずらした上で繰り下げる。
							diffHour--;
						} else {
							diffMinute -= 1; // 数える時刻を1分手前にずらす。
							if (diffMinute < 0) {
								diffMinute += 60;
								diffHour--;
							}
						}
						int diff = diffHour * 60 + diffMinute;
						if (diff >= 0 && diff < 720) {
							// 12時間先までの表示しか行なわない。
							sb.delete(0, sb.length());
							sb.append("あと");
							sb.append(diff);
							sb.append("分");

							g.setColor(currentPalette.leftTime);
							g.drawString(sb.toString(), DEPT_ORDER_STR_WIDTH + 3 + TIME_2_STR_WIDTH + 3, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + ASCENT);
						}
					}

					g.setColor(currentPalette.departureOrder);
					// The CLOCK column is sized to one character, so only "先" and "次" are used and
					// later rows show "--".
					String departureOrder = "--";
					if (firstToShow.equals(currentNext)) {
						departureOrder = "先";
					} else if (firstToShow.equals(nextNext)) {
						departureOrder = "次";
					}
					// CLOCKモードの場合は、左に発車順、右に時刻を置く。
					g.drawString(departureOrder, 0, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + (i == 0 ? 0 : ONE_LINE_Y_DELTA * (i + 1)) + ASCENT);
					g.setColor(currentPalette.departureTime);
					g.drawString(timeStr(hour, minute), DEPT_ORDER_STR_WIDTH + 3, ONE_LINE_Y_DELTA * 2 + CLOCK_HEIGHT + (i == 0 ? 0 : ONE_LINE_Y_DELTA * (i + 1)) + ASCENT);
				}
				// Advances to the following train, wrapping past midnight within today's table.
				firstToShow = findNextTrainFromIndex(todaysSmallTable, firstToShow);
			}

			// 時刻表タブの表示
			if (tableNum > 1 && tableIndex >= 0 && tableIndex < tableNum) {
				if (selectionTabCounter > 0) {
					// 表示中.
					int delta = getWidth() / tableNum;
					g.setColor(currentPalette.tabBorder);
					g.fillRect(0, getHeight() - ONE_LINE_Y_DELTA, getWidth(), ONE_LINE_Y_DELTA);
					for (int i = 0; i < tableNum; i++) {
						if (i == tableIndex) {
							g.setColor(currentPalette.selectedTabBackground);
						} else {
							g.setColor(currentPalette.tabBackground);
						}
						// A quarter arc from 180 to 270 degrees rounds the lower-left corner of
						// each tab, and the rectangle fills the rest of the tab.
						g.fillArc(0 + delta * i, getHeight() - ONE_LINE_Y_DELTA * 2, 12, ONE_LINE_Y_DELTA * 2, 180, 90);
						g.fillRect(0 + delta * i + 6, getHeight() - ONE_LINE_Y_DELTA, delta - 1, ONE_LINE_Y_DELTA);
						g.setColor(currentPalette.tabBorder);
						String displayStr = Integer.toString(i + 1);
						if (i == amTableIndex) {
							displayStr = displayStr + ":AM";
						}
						if (i == pmTableIndex) {
							displayStr = displayStr + ":PM";
						}
						g.drawString(displayStr, 0 + delta * i + 6, getHeight() - ONE_LINE_Y_DELTA + ASCENT);
						g.drawArc(0 + delta * i, getHeight() - ONE_LINE_Y_DELTA * 2 - 1, 12, ONE_LINE_Y_DELTA * 2 + 2, 180, 90);
					}
				}
			}
			// The finished frame is copied in one call, so the screen never shows a partly drawn
			// board.
			graphics.drawImage(img, 0, 0, this);
		}

	}

	// 電車検索用メソッド

	private TrainIndex findNextTrainFromCurrentTime(NextTimeTable.SmallTable sTable, int hour, int minute) {
		byte[] currentHour = sTable.minutes[hour];
		if (currentHour != null) {
			for (int i = 0; i < currentHour.length; i++) {
				if (currentHour[i] > minute) {
					TrainIndex ti = new TrainIndex();
					ti.min_index = (byte) (i);
					ti.hour = (byte) (hour);
					return ti;
				}
			}
		}
		// didn't find at current hour... → search to next hour...
		int circleHour = hour + 1;
		if (circleHour == 24) {
			circleHour = 0;
		}
		do {
			currentHour = sTable.minutes[circleHour];
			if (currentHour != null && currentHour.length > 0) {
				TrainIndex ti = new TrainIndex();
				ti.min_index = 0;
				ti.hour = (byte) (circleHour);
				return ti;
			} else {
				circleHour++;
				if (circleHour == 24) {
					circleHour = 0;
				}
			}
		} while (circleHour != (hour + 1) % 24); // 現在の時も一周して見る(翌日の電車)。

		// if all hours are empty..
		return null;
	}

	/**
	 * Uses the train's own minute as the threshold, so the result is the first later entry, which
	 * may lie in a following hour.
	 */
	private TrainIndex findNextTrainFromIndex(NextTimeTable.SmallTable sTable, TrainIndex current) {
		return findNextTrainFromCurrentTime(sTable, current.hour, sTable.minutes[current.hour][current.min_index]);
	}

	/**
	 * Steps to the earlier index in the same hour; at index 0 it returns the last train of the
	 * nearest earlier non-empty hour, wrapping from hour 0 to 23.
	 */
	private TrainIndex findPreviousTrainFromIndex(NextTimeTable.SmallTable sTable, TrainIndex current) {
		if (current.min_index > 0) {
			TrainIndex ti = new TrainIndex();
			ti.min_index = (byte) (current.min_index - 1);
			ti.hour = current.hour;
			return ti;
		} else {
			int circleHour = (current.hour == 0 ? 23 : current.hour - 1);
			byte[] currentHour;
			do {
				currentHour = sTable.minutes[circleHour];
				if (currentHour != null && currentHour.length > 0) {
					TrainIndex ti = new TrainIndex();
					ti.min_index = (byte) (currentHour.length - 1);
					ti.hour = (byte) (circleHour);
					return ti;
				} else {
					circleHour = (circleHour == 0 ? 23 : circleHour - 1);
				}
			} while (circleHour != current.hour - 1);
			return null;
		}
	}

	/**
	 * A new table restarts following the clock and resets the stripe order; the layout is left as
	 * it is, because it depends only on font, mode and size.
	 */
	public void setNextTimeTable(NextTimeTable ntt, int tableIndex, int tableNum) {
		this.ntt = ntt;
		this.tableIndex = tableIndex;
		this.tableNum = tableNum;
		this.followTime = true;
		BGstat = true;
	}

	/**
	 * Chooses today's table the same way paint does, so firstTrainToShow refers to positions in
	 * the table being shown. followTime turns back on when a scroll lands on the current next
	 * train, so the board resumes following the clock.
	 */
	final void scrollTable(int keycode) {
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		int nowMonth = cal.get(Calendar.MONTH) + 1;
		int nowDay = cal.get(Calendar.DAY_OF_MONTH);
		int nowWeekday = cal.get(Calendar.DAY_OF_WEEK);
		String holiday = JapaneseTransportHoliday.checkJapaneseTransportHoliday(nowYear, nowMonth, nowDay, nowWeekday);
		NextTimeTable.SmallTable todaysSmallTable = chooseTodaysSmallTable(ntt, nowWeekday, holiday != null);
		if (todaysSmallTable == null) {
			return; // 時刻表がない(取扱説明表示中)。
		}

		if (keycode == KeyEvent.VK_DOWN) {
			firstTrainToShow = findNextTrainFromIndex(todaysSmallTable, firstTrainToShow);
			followTime = firstTrainToShow.equals(currentNextTrain);
			BGstat = !BGstat; // 1行ずれるので、行の色の並びも反転させる
			repaint();
		} else if (keycode == KeyEvent.VK_UP) {
			firstTrainToShow = findPreviousTrainFromIndex(todaysSmallTable, firstTrainToShow);
			followTime = firstTrainToShow.equals(currentNextTrain);
			BGstat = !BGstat;
			repaint();
		}
	}

	/**
	 * 時刻表が押し流された後、手動で現在発車予定の電車の表示に戻す。
	 */
	final void showCurrentTrain() {
		followTime = true;
		BGstat = true;
		repaint();
	}

	/**
	 * StringBufferを使って時(hour) ":" 分(minute)の形の時刻文字列を作って返す。0時~23時59分のみ対応。
	 * それ以外は、本メソッドの結果に対する責任は持たない。
	 * StringBufferは全体で1つを使い回し、毎回作り直す。
	 *
	 * @param hour 時。0~23までを許可。
	 * @param min 分。0~59までを許可。
	 * @return <hour>:<minute> の形。
	 */
	private String timeStr(int hour, int min) {
		sb.delete(0, sb.length());
		if (hour < 10) {
			sb.append("0");
		}
		sb.append(hour);
		if (min < 10) {
			sb.append(":0");
		} else {
			sb.append(":");
		}
		sb.append(min);
		return sb.toString();
	}

	/**
	 * timeStr()に秒を加えた版。
	 *
	 * @param hour 時
	 * @param min 分
	 * @param sec 秒
	 * @return <hour>:<minute>:<second> の形。
	 */
	private String timeStr3(int hour, int min, int sec) {
		sb.delete(0, sb.length());
		if (hour < 10) {
			sb.append("0");
		}
		sb.append(hour);
		if (min < 10) {
			sb.append(":0");
		} else {
			sb.append(":");
		}
		sb.append(min);
		if (sec < 10) {
			sb.append(":0");
		} else {
			sb.append(":");
		}
		sb.append(sec);
		return sb.toString();
	}

	/**
	 * weekdayを元に、今日の時刻表を選択する。
	 *
	 * @param wholeTable 全日時刻表。
	 * @param weekday Calendarにおける曜日数値(1=日曜〜7=土曜)
	 */
	private NextTimeTable.SmallTable chooseTodaysSmallTable(NextTimeTable wholeTable, int weekday, boolean isHoliday) {
		if (wholeTable == null) {
			return null;
		}
		// flag is today's day bit, from MON to HOL. A holiday overrides the weekday. The first table
		// whose suitableDay includes the bit is selected. A table with suitableDay 0 matches only
		// when flag is also 0.
		int flag = 0;
		if (isHoliday) {
			flag = NextTimeTable.HOL;
		} else {
			switch (weekday) {
			case Calendar.SUNDAY:
				flag = NextTimeTable.SUN;
				break;
			case Calendar.MONDAY:
				flag = NextTimeTable.MON;
				break;
			case Calendar.TUESDAY:
				flag = NextTimeTable.TUE;
				break;
			case Calendar.WEDNESDAY:
				flag = NextTimeTable.WED;
				break;
			case Calendar.THURSDAY:
				flag = NextTimeTable.THU;
				break;
			case Calendar.FRIDAY:
				flag = NextTimeTable.FRI;
				break;
			case Calendar.SATURDAY:
				flag = NextTimeTable.SAT;
				break;
			default:
				break;
			}
		}
		NextTimeTable.SmallTable[] tables = wholeTable.tables;
		for (int i = 0; i < tables.length; i++) {
			NextTimeTable.SmallTable t = tables[i];
			if (t.suitableDay == 0 && flag == 0) {
				return t;
			} else if ((t.suitableDay & flag) != 0) {
				return t;
			}
		}
		// 該当がなければ先頭の時刻表
		return wholeTable.tables[0];
	}

	/**
	 * Cycles small, medium, large and back to small; an unrecognised current size moves to medium.
	 * Returns the size it set.
	 */
	int setNextFontSize() {
		int nextFont;
		switch (fontSize) {
		case FONT_SIZE_SMALL:
			nextFont = FONT_SIZE_MEDIUM;
			break;
		case FONT_SIZE_MEDIUM:
			nextFont = FONT_SIZE_LARGE;
			break;
		case FONT_SIZE_LARGE:
			nextFont = FONT_SIZE_SMALL;
			break;
		default:
			nextFont = FONT_SIZE_MEDIUM;
			break;
		}
		setFontSize(nextFont);
		return nextFont;
	}

	/**
	 * Any other value is ignored without marking the layout stale.
	 */
	void setFontSize(int fsize) {
		if (fsize == FONT_SIZE_SMALL || fsize == FONT_SIZE_MEDIUM || fsize == FONT_SIZE_LARGE) {
			fontSize = fsize;
		} else {
			return;
		}
		designParamInitialized = false;
	}

	/**
	 * A monospaced font keeps every time string the same width as the precomputed "00:00" and
	 * "00:00:00" widths.
	 */
	private Font chooseFont(Graphics g) {
		// フォントは一種類で、サイズだけを切り替える。
		return new Font("Monospaced", Font.PLAIN, fontSize);
	}

	/**
	 * 2:00 to 11:59 counts as AM; 0:00 to 1:59 counts with the afternoon, so 1:30 returns false.
	 */
	static boolean isAM() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (hour >= 2 && hour < 12) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cycles BASIC, CLOCK, BASIC_PASTEL, CLOCK_PASTEL and back to BASIC. An unknown current mode
	 * yields 0, which setDisplayMode ignores, and 0 is returned.
	 */
	int setNextDisplayMode() {
		int nextMode = 0;
		if (displayMode == BASIC) {
			nextMode = CLOCK;
		} else if (displayMode == CLOCK) {
			nextMode = BASIC_PASTEL;
		} else if (displayMode == BASIC_PASTEL) {
			nextMode = CLOCK_PASTEL;
		} else if (displayMode == CLOCK_PASTEL) {
			nextMode = BASIC;
		}
		setDisplayMode(nextMode);
		return nextMode;
	}

	/**
	 * Only the four mode constants are accepted; a valid mode marks the layout stale so the next
	 * paint rebuilds it.
	 */
	void setDisplayMode(int mode) {
		if (mode == BASIC || mode == BASIC_PASTEL || mode == CLOCK || mode == CLOCK_PASTEL) {
			displayMode = mode;
		} else {
			return;
		}
		designParamInitialized = false;
	}

	/**
	 * Loads the PNG for digit i on first use and caches it until resetImages. Below 220 px the
	 * large digits use "dig" and the seconds use "digs"; otherwise the large digits use "digl" and
	 * the seconds use "dig". Digits outside 0 to 9 index past the 10-slot array.
	 */
	Image getDigitImage(int i, boolean small) {
		Image[] src = (small ? this.smallDigitImages : this.digitImages);
		String basePath_small = "/img/" + (this.getWidth() < 220 ? "digs" : "dig");
		String basePath = "/img/" + (this.getWidth() < 220 ? "dig" : "digl");
		if (src[i] == null) {
			src[i] = Toolkit.getDefaultToolkit().getImage(
					(NextTrainComponent.class).getResource((small ? basePath_small : basePath) + i + ".png"));
		}
		return src[i];
	}

	/**
	 * The defaults match the basic palette; the constructor overwrites every field for both
	 * palettes.
	 */
	private class Palette {
		Color titleBackground = BLACK;
		Color titleForeground = WHITE;
		Color todayBackground = LIGHT_GRAY;
		Color todayForeground = BLACK;
		Color clockBackground = WHITE;
		Color background1 = BLACK;
		Color background2 = GRAY;
		Color departureOrder = RED;
		Color departureTime = GREEN;
		Color leftTime = WHITE;
		Color attribute = ORANGE;
		Color tabBackground = WHITE;
		Color selectedTabBackground = LIGHT_GRAY;
		Color tabBorder = BLACK;
	}

	/**
	 * Identifies a train by hour and by its position within minutes[hour], not by its minute
	 * value.
	 */
	private class TrainIndex {
		byte hour; // 時
		byte min_index; // その時の中での発車順

		/**
		 * An overload taking TrainIndex that compares both fields; it is used for the row labels
		 * and for the follow checks.
		 */
		private boolean equals(TrainIndex t) {
			return (t.hour == this.hour && t.min_index == this.min_index);
		}

	}

	/**
	 * Request codes reuse key codes for the previous and next table and for the digits 1 to 9, so
	 * keyReleased can pass VK_LEFT and VK_RIGHT straight through; the other requests use negative
	 * values.
	 */
	public interface TableChangeRequestListener {

		public void receiveTableChangeRequest(int requestType);

		public static final int REQUEST_PREVIOUS_TABLE = KeyEvent.VK_LEFT;
		public static final int REQUEST_NEXT_TABLE = KeyEvent.VK_RIGHT;
		public static final int REQUEST_AM_TABLE = -1;
		public static final int REQUEST_PM_TABLE = -2;
		public static final int REQUEST_NEXT_DISPLAY_MODE = -3;
		public static final int REQUEST_NEXT_FONT_SIZE = -4;

		public static final int REQUEST_NUM1 = KeyEvent.VK_1;
		public static final int REQUEST_NUM2 = KeyEvent.VK_2;
		public static final int REQUEST_NUM3 = KeyEvent.VK_3;
		public static final int REQUEST_NUM4 = KeyEvent.VK_4;
		public static final int REQUEST_NUM5 = KeyEvent.VK_5;
		public static final int REQUEST_NUM6 = KeyEvent.VK_6;
		public static final int REQUEST_NUM7 = KeyEvent.VK_7;
		public static final int REQUEST_NUM8 = KeyEvent.VK_8;
		public static final int REQUEST_NUM9 = KeyEvent.VK_9;

	}
}
