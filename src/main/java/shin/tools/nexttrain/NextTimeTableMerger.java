/*
 * Command-line tool that reads exactly two text timetable files, merges the second into the first
 * and prints the merged table as text on standard output. A missing file, or fewer or more than
 * two arguments, prints the usage. A read, format or merge error prints a stack trace, and each of
 * these cases exits with status 1.
 */
package shin.tools.nexttrain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class NextTimeTableMerger {
	private static OutputStream out = System.out;

	public static void main(String[] args) {
		NextTimeTableWithTextIO t1 = null;
		NextTimeTableWithTextIO t2 = null;
		if (args.length < 2) {
			usage();
		}
		for (int i = 0; i < args.length; i++) {
			// Reached on a third argument, once both tables are loaded.
			if (t1 != null && t2 != null) usage();
			File f = new File(args[i]);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				System.out.println("file '" + f +"' does not exist.");
				usage();
			}
			try {
				// The first file read becomes the table that receives the merge.
				if (t1 == null) {
					t1 = new NextTimeTableWithTextIO();
					t1.readTextTable(fis);
				} else {
					t2 = new NextTimeTableWithTextIO();
					t2.readTextTable(fis);
				}
				fis.close();
			} catch (NextTimeTableWithTextIO.InvalidFormatException e) {
				e.printStackTrace();
				System.exit(1);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		try {
			t1.merge(t2);
		} catch (MergeableNextTimeTable.MergeException e) {
			e.printStackTrace();
			System.exit(1);
		}
		try {
			t1.writeTextTable(out);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static void usage() {
		System.out.println("Usage : java NextTimeTableMerger FILE#1 FILE#2.\n");
		System.exit(1);
	}
}
