/*
 * Loads up to nine timetables named by the data1 to data9 applet parameters, shows one at a time
 * in a NextTrainComponent and switches among them on key requests. init reads each table through
 * readOneTable, which resolves the path against the page's base URL and parses it with
 * readTextTable; tables that fail to load are left out. The tables array and tableIndex are the
 * shared state: init fills them, and receiveTableChangeRequest moves the index within the array's
 * bounds, passing the chosen table, its index and the table count to the component each time.
 */
package shin.tools.nexttrain;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The applet component for next train system.<br>
 * It supports multiple NextTimeTable.<br>
 */
public class NextTrainApplet extends Applet implements NextTrainComponent.TableChangeRequestListener {
	
	NextTimeTable[] tables = null;
	int tableIndex = 0;
	NextTrainComponent countDownComp = null;
	
	String[] dataParams = {"data1","data2","data3","data4","data5","data6","data7","data8","data9"};
	
	public NextTrainApplet() {
		;
	}
	
	public void init() {
		countDownComp = new NextTrainComponent();
		
		// Read the tables
		ArrayList v = new ArrayList();
		
		// Parameters are tried in order from data1 to data9, and a missing or unreadable one is
		// skipped. For example, with data1 and data3 valid but data2 absent, tables holds two
		// entries at indices 0 and 1.
		for (int i=0 ; i < dataParams.length ; i++) {
			String p = getParameter(dataParams[i]);
			if (p != null) {
				NextTimeTable t = readOneTable(p);
				if (t != null) {
					v.add(t);
				}
			}
		}
		
		tables = new NextTimeTable[v.size()];
		v.toArray(tables);
		countDownComp.setNextTimeTable(tables[tableIndex], tableIndex, tables.length);
		
		countDownComp.setTableChangeRequestListener(this);
		
		// fontsize
		String s = getParameter("fontsize");
		if (s != null) {
			s = s.toUpperCase();
			// Any value other than SMALL or LARGE, compared after upper-casing, keeps the medium
			// size.
			int i = NextTrainComponent.FONT_SIZE_MEDIUM;
			if (s.equals("SMALL")) {
				i = NextTrainComponent.FONT_SIZE_SMALL;
			} else if (s.equals("LARGE")) {
				i = NextTrainComponent.FONT_SIZE_LARGE;
			}
			countDownComp.setFontSize(i);
		}
		
		// mode
		s = getParameter("mode");
		if (s != null) {
			s = s.toUpperCase();
			// Any mode not matched below, after upper-casing, falls back to CLOCK.
			int i = NextTrainComponent.CLOCK;
			if (s.equals("BASIC")) {
				i = NextTrainComponent.BASIC;
			} else if (s.equals("BASIC_PASTEL")) {
				i = NextTrainComponent.BASIC_PASTEL;
			} else if (s.equals("CLOCK_PASTEL")) {
				i = NextTrainComponent.CLOCK_PASTEL;
			}
			countDownComp.setDisplayMode(i);
		}
		
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, countDownComp);
	}
	
	private NextTimeTable readOneTable(String path) {
		NextTimeTableWithTextIO t = new NextTimeTableWithTextIO();
		
		URL url = getDocumentBase(); // applet's base url
		
		try {
			System.out.println(url);
			// The path is resolved relative to the document base, so "a.txt" on a page at
			// .../dir/page.html becomes .../dir/a.txt. If the URL is malformed, url keeps the base
			// itself and that is what gets opened.
			url = new URL(url, path);
			System.out.println(url);
		} catch (MalformedURLException e) {
			System.out.println(e);
		}
		
		InputStream istr = null;
		try {
			istr = url.openStream();
			t.readTextTable(istr);
			System.out.println(t.getUniqueTitle());
			istr.close();
		} catch (NextTimeTableWithTextIO.InvalidFormatException e) {
			System.out.println(e);
			// Returning null on either failure lets init leave this table out.
			t = null;
		} catch (IOException e) {
			System.out.println(e);
			t = null;
		} finally {
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {;}
			}
		}
		
		return t;
	}
	
	public String[][] getParameterInfo() {
		String[][] s = {
			{"fontsize","string","The size of the font used for display.(SMALL, MEDIUM or LARGE)"},
			{"mode","string","The mode of display.(BASIC, CLOCK, BASIC_PASTEL, or CLOCK_PASTEL)"},
			{"mode","string","The size of the font used for display."},
			{"data1","path string","The path to the NextTrain Data #1."},
			{"data2","path string","The path to the NextTrain Data #2."},
			{"data3","path string","The path to the NextTrain Data #3."},
			{"data4","path string","The path to the NextTrain Data #4."},
			{"data5","path string","The path to the NextTrain Data #5."},
			{"data6","path string","The path to the NextTrain Data #6."},
			{"data7","path string","The path to the NextTrain Data #7."},
			{"data8","path string","The path to the NextTrain Data #8."},
			{"data9","path string","The path to the NextTrain Data #9."},
		};
		
		return s;
	}
	
	/**
	 * Synchronized on the applet, so key requests that change tableIndex and the displayed table
	 * run one at a time.
	 */
	public synchronized void receiveTableChangeRequest(int keyCode) {
		switch (keyCode) {
			case REQUEST_NEXT_FONT_SIZE:
				countDownComp.setNextFontSize();
				break;
			case REQUEST_NEXT_DISPLAY_MODE:
				countDownComp.setNextDisplayMode();
				break;
			case KeyEvent.VK_LEFT:
				// Left and right stop at the ends instead of wrapping, and the current table is
				// still sent again even when the index does not move.
				if (tableIndex > 0) {
					tableIndex -= 1;
				}
				countDownComp.setNextTimeTable(tables[tableIndex], tableIndex, tables.length);
				break;
			case KeyEvent.VK_RIGHT:
				if (tableIndex < tables.length - 1) {
					tableIndex += 1;
				}
				countDownComp.setNextTimeTable(tables[tableIndex], tableIndex, tables.length);
				break;
		}
	}
}
