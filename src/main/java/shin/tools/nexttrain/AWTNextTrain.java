/*
 * Command-line viewer that reads one or more text timetable files and shows them in a 640 by 480
 * AWT frame through a single NextTrainComponent. main parses the optional font and mode options
 * and collects file names either from the arguments or from a directory. It loads them with
 * readFileTables and hands the tables to the constructor. The component then calls back with key
 * requests, and tableIndex, the frame's only changing state, picks which table the component
 * shows.
 */
package shin.tools.nexttrain;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AWTNextTrain extends Frame implements NextTrainComponent.TableChangeRequestListener {
	/**
	 * Must hold at least one table, because init shows the entry at tableIndex, which starts at 0.
	 */
	NextTimeTable[] tables = null;
	/**
	 * Index of the table on display; receiveTableChangeRequest keeps it within 0 to tables.length
	 * - 1.
	 */
	int tableIndex = 0;
	NextTrainComponent countDownComp = null;
	
	/**
	 * Uses the medium font and the CLOCK display mode.
	 */
	public AWTNextTrain(NextTimeTable[] tables) {
		init(tables,NextTrainComponent.FONT_SIZE_MEDIUM,NextTrainComponent.CLOCK);
	}

	public AWTNextTrain(NextTimeTable[] tables, int fontSize, int displayMode) {
		init(tables,fontSize,displayMode);
	}

	private void init(NextTimeTable[] tables, int fontSize, int displayMode) {
		this.tables = tables;
		countDownComp = new NextTrainComponent();
		// The component gets the table's position and the table count along with the table, for
		// example index 0 of 3.
		countDownComp.setNextTimeTable(this.tables[tableIndex], tableIndex, this.tables.length);
		// Key requests from the component come back to receiveTableChangeRequest on this frame.
		countDownComp.setTableChangeRequestListener(this);
		countDownComp.setFontSize(fontSize);
		countDownComp.setDisplayMode(displayMode);
		add(countDownComp);
	}

	/**
	 * Left and right stop at the first and last table, and still resend the current one. The other
	 * two requests cycle the display mode and the font size. Any other code is ignored.
	 */
	public synchronized void  receiveTableChangeRequest(int keyCode) {
		switch (keyCode) {
			case KeyEvent.VK_LEFT : 
				if (tableIndex>0) tableIndex--;
				countDownComp.setNextTimeTable(tables[tableIndex],tableIndex,tables.length);
				break;
			case KeyEvent.VK_RIGHT : 
				// With three tables, repeated right requests move the index 0, 1, 2, 2.
				if (tableIndex<tables.length-1) tableIndex++;
				countDownComp.setNextTimeTable(tables[tableIndex],tableIndex,tables.length);
				break;
			case REQUEST_NEXT_DISPLAY_MODE : 
				countDownComp.setNextDisplayMode();
				break;
			case REQUEST_NEXT_FONT_SIZE : 
				countDownComp.setNextFontSize();
				break;
		}
	}

	public static void main(String[] args) {
		if (args.length < 1) {
			usage();
		}
		int index=0;
		NextTimeTable[] tables = null;
		int fontSize = NextTrainComponent.FONT_SIZE_MEDIUM;
		// Options are recognised only in this order, -font= before -mode=. Any size other than
		// SMALL or LARGE keeps the medium size.
		if (args[index].startsWith("-font=")) {
			// -font=XXXX : font size
			String fontSizeStr = args[index].substring(6);
			if (fontSizeStr != null) {
				fontSizeStr = fontSizeStr.toUpperCase();
				if (fontSizeStr.equals("SMALL")) {
					fontSize = NextTrainComponent.FONT_SIZE_SMALL;
				} else if (fontSizeStr.equals("LARGE")) {
					fontSize = NextTrainComponent.FONT_SIZE_LARGE;
				}
			}
			index++;
		}
		// Mode names other than BASIC, BASIC_PASTEL and CLOCK_PASTEL keep CLOCK.
		int displayMode = NextTrainComponent.CLOCK;
		if (index < args.length && args[index].startsWith("-mode=")) {
			String modeStr = args[index].substring(6);
			if (modeStr != null) {
				modeStr = modeStr.toUpperCase();
				if (modeStr.equals("BASIC")) {
					displayMode = NextTrainComponent.BASIC;
				} else if (modeStr.equals("BASIC_PASTEL")) {
					displayMode = NextTrainComponent.BASIC_PASTEL;
				} else if (modeStr.equals("CLOCK_PASTEL")) {
					displayMode = NextTrainComponent.CLOCK_PASTEL;
				}
			}
			index++;
		}
		// Options alone name no data.
		if (index >= args.length) {
			usage();
		}
		String[] fileNames = args;
		// With -d, the directory must be the only argument after it. Each listed name is prefixed
		// with the directory path and File.separator, so a.txt in dir becomes dir/a.txt where the
		// separator is a slash.
		if (args[index].equals("-d")) {
			// -d : multiple files argument
			if (args.length != index+2) {
				usage();
			}
			File dir = new File(args[index+1]);
			if (!dir.isDirectory()) usage();
			fileNames = dir.list();
			for (int i=0;i<fileNames.length;i++) {
				fileNames[i] = dir.getPath()+File.separator+fileNames[i];
			}
			readFileTables(fileNames);
		} else if (index != 0) {
			// -font=, -mode= : mixed options
			fileNames = new String[args.length-index];
			for (int i=0;i < args.length-index;i++) {
				fileNames[i] = args[i+index];
			}
		}
		// Null means some file failed to load; the reason has already been printed.
		tables = readFileTables(fileNames);
		if (tables == null) {
			usage();
		}
		AWTNextTrain nt = new AWTNextTrain(tables, fontSize, displayMode);
		nt.setSize(640,480);
		nt.setVisible(true);
	}

	/**
	 * Paints the child components directly instead of using the default update.
	 */
	public void update(Graphics g) {
		paintComponents(g);
	}

	/**
	 * Every call ends the program with status 0, so no code after a call to it runs.
	 */
	private static void usage() {
		System.out.println("Usage : AWTNextTrain [OPTIONS] DATAFILE ...");
		System.out.println("        AWTNextTrain [OPTIONS] -d DIR");
		System.out.println("        ");
		System.out.println("        OPTIONS : -font=(SMALL/MEDIUM/LARGE)");
		System.out.println("                  -mode=(BASIC/CLOCK/BASIC_PASTEL/CLOCK_PASTEL)");
		System.out.println("        DATAFILE : NextTrain data file (text)");
		System.out.println("        DIR      : Directory which holds multiple NextTrain data files (text)");
		System.exit(0);
	}

	/**
	 * Loads each file with the text reader into the slot of the same index. The first file that
	 * fails to open, read or parse is reported on standard output, and the method then returns
	 * null rather than a partly filled array.
	 */
	private static NextTimeTable[] readFileTables(String[] fileNames) {
		NextTimeTable[] tables = new NextTimeTable[fileNames.length];
		for (int i = 0 ; i < fileNames.length; i++) {
			NextTimeTableWithTextIO temp = new NextTimeTableWithTextIO();
			FileInputStream fs = null;
			String fileName = fileNames[i];
			try {
				fs = new FileInputStream(fileName);
				temp.readTextTable(fs);
				fs.close();
			} catch (NextTimeTableWithTextIO.InvalidFormatException e) {
				System.out.println("Format Error : " + fileName);
				System.out.println(e);
				return null;
			} catch (IOException e2) {
				System.out.println("fail to read file : " + fileName);
				System.out.println(e2);
				return null;
			} finally {
				// The finally block also closes the stream when reading throws.
				if (fs != null) {
					try { fs.close(); } catch (IOException e) { System.out.println(e);}
				}
			}
			tables[i] = temp;
		}
		return tables;
	}

}
