package shin.tools.nexttrain;

public class JapaneseTransportHoliday {
	/**
	 * Returns the holiday name, an empty string for days treated as holidays without a name, or
	 * null for ordinary days. month is 1-based. Weekday 2 is the day that substitute holidays and
	 * the nth-week rules use, so a date of 8 to 14 with weekday 2 is its second occurrence in the
	 * month.
	 */
	public static String checkJapaneseTransportHoliday(int year, int month, int date, int weekday) {
		/// ATTENTION: 
		///
		/// This code is not acurate for government holiday. This is for transportation purpose only.

		String remarkFileName = null;

		switch (month) {
		case 1 : 
			if (date == 1) { remarkFileName = "元日"; }
			else if (date == 2 || date == 3) { remarkFileName = ""; }
			else if (date > 7 && date < 15 && weekday == 2) { remarkFileName = "成人の日"; }
			break;
		case 2 : 
			if (date == 11) { remarkFileName = "建国記念の日"; }
			else if (date == 12 && weekday == 2) { remarkFileName = "建国記念の日(振替)"; }
			break;
		case 3 : 
			// Integer approximation of the equinox date. For 2024: (62744+2089)/128 = 506, minus
			// 506, plus 20, gives 20.
			int shunbun = ((year * 31) + 2089) / 128 - (year / 4) + (year / 100);
			if (date == shunbun) { remarkFileName = "春分の日"; }
			else if (date == shunbun + 1 && weekday == 2) { remarkFileName = "春分の日(振替)"; }
			break;
		case 4 : 
			if (date == 29) { remarkFileName = "みどりの日"; }
			else if (date == 30 && weekday == 2) { remarkFileName = "みどりの日(振替)"; }
			break;
		case 5 : 
			if (date == 3) { remarkFileName = "憲法記念日"; }
			else if (date == 4 && weekday == 2) { remarkFileName = "憲法記念日(振替)"; }
			else if (date == 4 && weekday != 1 && weekday != 2) { remarkFileName = "国民の休日"; }
			else if (date == 5) { remarkFileName = "こどもの日"; }
			else if (date == 6 && weekday == 2) { remarkFileName = "こどもの日(振替)"; }
			break;
		case 7 : 
			if (date > 14 && date < 22 && weekday == 2) { remarkFileName = "海の日"; }
			break;
		case 9 : 
			// Same form with a larger offset. For 2024 it gives 22.
			int shubun = ((year * 31) + 2395) / 128 - (year / 4) + (year / 100);
			if (date == shubun) { remarkFileName = "秋分の日"; }
			else if (date == shubun + 1 && weekday == 2) { remarkFileName = "秋分の日(振替)"; }
			else if (date > 14 && date < 22 && weekday == 2) { remarkFileName = "敬老の日"; }
			break;
		case 10 : 
			if (date > 7 && date < 15 && weekday == 2) { remarkFileName = "体育の日"; }
			break;
		case 11 : 
			if (date == 3) { remarkFileName = "文化の日"; }
			else if (date == 4 && weekday == 2) { remarkFileName = "文化の日(振替)"; }
			else if (date == 23) { remarkFileName = "勤労感謝の日"; }
			else if (date == 24 && weekday == 2) { remarkFileName = "勤労感謝の日(振替)"; }
			break;
		case 12 : 
			if (date == 23) { remarkFileName = "天皇誕生日"; }
			else if (date == 24 && weekday == 2) { remarkFileName = "天皇誕生日(振替)"; }
			else if (date == 30) { remarkFileName = ""; }
			else if (date == 31) { remarkFileName = ""; }
			break;
		}

		return remarkFileName;
	}
}
