package shin.tools.nexttrain;

import java.util.Calendar;

public class JapaneseTransportHoliday {
	/**
	 * Returns the holiday name, an empty string for days treated as holidays without a name, or
	 * null for ordinary days. month is 1-based and weekday is a Calendar day of the week. Substitute
	 * holidays and the nth-week rules fall on Mondays, so a Monday dated 8 to 14 is the second
	 * Monday of the month.
	 */
	public static String checkJapaneseTransportHoliday(int year, int month, int date, int weekday) {
		/// ATTENTION: 
		///
		/// This code is not acurate for government holiday. This is for transportation purpose only.

		String holidayName = null;

		switch (month) {
		case 1 : 
			if (date == 1) { holidayName = "元日"; }
			else if (date == 2 || date == 3) { holidayName = ""; }
			else if (date > 7 && date < 15 && weekday == Calendar.MONDAY) { holidayName = "成人の日"; }
			break;
		case 2 : 
			if (date == 11) { holidayName = "建国記念の日"; }
			else if (date == 12 && weekday == Calendar.MONDAY) { holidayName = "建国記念の日(振替)"; }
			break;
		case 3 : 
			// Integer approximation of the equinox date. For 2024: (62744+2089)/128 = 506, minus
			// 506, plus 20, gives 20.
			int shunbun = ((year * 31) + 2089) / 128 - (year / 4) + (year / 100);
			if (date == shunbun) { holidayName = "春分の日"; }
			else if (date == shunbun + 1 && weekday == Calendar.MONDAY) { holidayName = "春分の日(振替)"; }
			break;
		case 4 : 
			if (date == 29) { holidayName = "みどりの日"; }
			else if (date == 30 && weekday == Calendar.MONDAY) { holidayName = "みどりの日(振替)"; }
			break;
		case 5 : 
			if (date == 3) { holidayName = "憲法記念日"; }
			else if (date == 4 && weekday == Calendar.MONDAY) { holidayName = "憲法記念日(振替)"; }
			else if (date == 4 && weekday != Calendar.SUNDAY && weekday != Calendar.MONDAY) { holidayName = "国民の休日"; }
			else if (date == 5) { holidayName = "こどもの日"; }
			else if (date == 6 && weekday == Calendar.MONDAY) { holidayName = "こどもの日(振替)"; }
			break;
		case 7 : 
			if (date > 14 && date < 22 && weekday == Calendar.MONDAY) { holidayName = "海の日"; }
			break;
		case 9 : 
			// Same form with a larger offset. For 2024 it gives 22.
			int shubun = ((year * 31) + 2395) / 128 - (year / 4) + (year / 100);
			if (date == shubun) { holidayName = "秋分の日"; }
			else if (date == shubun + 1 && weekday == Calendar.MONDAY) { holidayName = "秋分の日(振替)"; }
			else if (date > 14 && date < 22 && weekday == Calendar.MONDAY) { holidayName = "敬老の日"; }
			break;
		case 10 : 
			if (date > 7 && date < 15 && weekday == Calendar.MONDAY) { holidayName = "体育の日"; }
			break;
		case 11 : 
			if (date == 3) { holidayName = "文化の日"; }
			else if (date == 4 && weekday == Calendar.MONDAY) { holidayName = "文化の日(振替)"; }
			else if (date == 23) { holidayName = "勤労感謝の日"; }
			else if (date == 24 && weekday == Calendar.MONDAY) { holidayName = "勤労感謝の日(振替)"; }
			break;
		case 12 : 
			if (date == 23) { holidayName = "天皇誕生日"; }
			else if (date == 24 && weekday == Calendar.MONDAY) { holidayName = "天皇誕生日(振替)"; }
			else if (date == 30) { holidayName = ""; }
			else if (date == 31) { holidayName = ""; }
			break;
		}

		return holidayName;
	}
}
