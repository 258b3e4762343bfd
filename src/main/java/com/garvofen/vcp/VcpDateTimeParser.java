/*
 * Parses a date-time string into a VcpParser.VcpDateTime. The date is yyyymmdd or yyyy-mm-dd,
 * optionally followed by 'T' and a time in the form hhmmss or hh:mm:ss, where minutes and seconds
 * are optional. The time may end with 'Z' or a signed hhmm or hh:mm offset. VcpParseDateTime
 * resets every field to -1 and calls FillDateTime, which picks the date style from the separator
 * and fills the date with FillDate; if a 'T' follows, FillTime and then ParseTimeZone work on a
 * view that starts at the time. Each field is read from fixed positions taken from the begin/end
 * tables, and range checks reset bad fields to -1; a year of -1 marks failure. An offset is
 * applied by stepping minutes, hours and days with carry.
 */
package com.garvofen.vcp;

class VcpDateTimeParser
{
	private static class DateElements
	{
		public final static int DateYear = 0,
								DateMonth = 1,
								DateDay = 2;
	}

	// date in format yyyymmdd
	private static final int[] _dateElementsBegin = { 0, 4, 6 };
	/**
	 * End offsets are exclusive and are indexed by DateElements: for 20240131 the year spans
	 * [0,4), the month [4,6) and the day [6,8), and the day end 8 is also where the 'T' is
	 * expected.
	 */
	private static final int[] _dateElementsEnd = { 4, 6, 8 };

	// date in format yyyy-mm-dd
	private static final int[] _extDateElementsBegin = { 0, 5, 8 };
	/**
	 * In the extended form the separators sit at 4 and 7, so 2024-01-31 gives year [0,4), month
	 * [5,7) and day [8,10); the year end 4 is where DateHasExtStyle looks for '-'.
	 */
	private static final int[] _extDateElementsEnd = { 4, 7, 10 };

	private static final class TimeElements
	{
		public static final int TimeHour = 0,
								TimeMin = 1,
								TimeSec = 2;
	}

	// time in format hhmmss
	private static final int[] _timeElementsBegin = { 0, 2, 4 };
	/**
	 * Offsets are relative to the first character of the time text, so 102030 gives hour [0,2),
	 * minute [2,4) and second [4,6).
	 */
	private static final int[] _timeElementsEnd = { 2, 4, 6 };

	// time in format hh:mm:ss
	private static final int[] _extTimeElementsBegin = { 0, 3, 6 };
	/**
	 * For 10:20:30 the colons are at 2 and 5, and the hour end 2 is where TimeHasExtStyle looks
	 * for ':'.
	 */
	private static final int[] _extTimeElementsEnd = { 2, 5, 8 };

	private static class UtcOffset
	{
		public final static int UtcOffsetHour = 0,
								UtcOffsetMinute = 1;
	}

	// UTC offset in format hhmm
	private static final int[] _utcOffsetElementsBegin = { 0, 3 };
	/**
	 * The hour span is three characters wide because it starts at the sign character: +0130 gives
	 * the hour +01 from [0,3) and the minute 30 from [3,5).
	 */
	private static final int[] _utcOffsetElementsEnd = { 3, 5 };

	// UTC offset in format hh:mm
	private static final int[] _extUtcOffsetElementsBegin = { 0, 4 };
	/**
	 * For +01:30 the colon is at 3, the hour end, which UtcOffsetHasExtStyle checks, and the
	 * minutes span [4,6).
	 */
	private static final int[] _extUtcOffsetElementsEnd = { 3, 6 };

	private static class YearInterval
	{
		public static final int YearMin = 0,
								YearMax = 9999;
	}

	private static class MonthInterval
	{
		public static final int MonthMin = 1,
								MonthMax = 12;
	}

	private static class DayInterval
	{
		public static final int DayMin = 1,
								DayMax = 31;
	}

	private static class HourInterval
	{
		public static final int HourMin = 0,
								HourMax = 23;
	}

	private static class MinuteInterval
	{
		/**
		 * MinuteCount is 60 and is used to wrap minutes when an offset carries into the next or
		 * previous hour.
		 */
		public static final int MinuteMin = 0,
								MinuteMax = 59,
								MinuteCount = MinuteMax - MinuteMin + 1;
	}

	private static class SecondInterval
	{
		public static final int SecondMin = 0,
								SecondMax = 59;
	}

	/**
	 * Follows the Gregorian rule: 2024 and 2000 are leap years, while 1900 is not, because it
	 * divides by 100 but not by 400.
	 */
	private static boolean IsLeapYear(int year)
	{
		boolean isLeap = false;

		// no fraction if division by four results in zero
		final int uYear = year;

		if ((uYear & 0x3) == 0)
		{
			// a century leap year has to be evenly divisible by 400
			if ((uYear % 400) == 0)
				isLeap = true;
			else if ((uYear % 100) != 0)
				isLeap = true;
		}

		return isLeap;
	}

	/**
	 * Returns the index just past the day, 8 in basic style and 10 in extended style, which is
	 * where a 'T' separates date and time.
	 */
	private static int GetTimeDesignatorPos(boolean extDateStyle)
	{
		return extDateStyle ? _extDateElementsEnd[DateElements.DateDay] : _dateElementsEnd[DateElements.DateDay];
	}

	/**
	 * The time text starts one past the 'T', at 9 or 11.
	 */
	private static int GetTimePos(boolean extDateStyle)
	{
		return GetTimeDesignatorPos(extDateStyle) + 1;
	}

	private static boolean HasTime(boolean extDateStyle, StringContainer dateTimeStr)
	{
		final int timeDesignatorPos = GetTimeDesignatorPos(extDateStyle);
		return VcpStringUtils.ChAt(dateTimeStr, timeDesignatorPos) == 'T';
	}

	/**
	 * Only the character after the four year digits decides the style, so the whole string is read
	 * as extended when that character is '-'.
	 */
	private static boolean DateHasExtStyle(StringContainer dateTimeStr)
	{
		return	VcpStringUtils.ChAt(dateTimeStr, _extDateElementsEnd[DateElements.DateYear]) == '-';
	}

	private static boolean TimeHasExtStyle(StringContainer timeStr)
	{
		return	VcpStringUtils.ChAt(timeStr, _extTimeElementsEnd[TimeElements.TimeHour]) == ':';
	}

	/**
	 * Minutes count as present when the first minute position holds a digit and the character
	 * before it is ':' in extended style or a digit in basic style; for 10Z in basic style,
	 * position 2 is 'Z', so there are no minutes.
	 */
	private static boolean TimeHasMinutes(boolean extStyle,
										  final int[] timeElemsBegin, StringContainer timeStr)
	{
		final byte ch = VcpStringUtils.ChAt(timeStr, timeElemsBegin[TimeElements.TimeMin]);
		final byte prevCh = VcpStringUtils.ChAt(timeStr, timeElemsBegin[TimeElements.TimeMin] - 1);

		return (extStyle && VcpStringUtils.IsNumber(ch) && (prevCh == ':')) ||
			   (!extStyle && VcpStringUtils.IsNumber(ch) && VcpStringUtils.IsNumber(prevCh));
	}

	/**
	 * Seconds are considered only when TimeHasMinutes holds; they are then decided from the
	 * character at the second start and the one before it.
	 */
	private static boolean TimeHasSeconds(	boolean extStyle, final int[] timeElemsBegin,
										  	StringContainer timeStr)
	{
		boolean hasSeconds = false;

		final boolean hasMinutes = TimeHasMinutes(extStyle, timeElemsBegin, timeStr);

		if (hasMinutes)
		{
			final byte prevCh = VcpStringUtils.ChAt(timeStr, timeElemsBegin[TimeElements.TimeSec] - 1);
			final byte ch = VcpStringUtils.ChAt(timeStr, timeElemsBegin[TimeElements.TimeSec]);

			hasSeconds = (extStyle && (prevCh == ':')) ||
						 (!extStyle && VcpStringUtils.IsNumber(ch)) && VcpStringUtils.IsNumber(prevCh);
		}

		return hasSeconds;
	}

	/**
	 * Returns the index just past the last time field present, where a zone suffix may begin: 6
	 * for 102030Z, 4 for 1020Z and 2 for 10Z, or 8, 5 or 2 in extended style.
	 */
	private static int GetTimeZonePos(boolean extTimeStyle,
									  StringContainer timeStr)
	{
		final int[] timeElemsBegin = extTimeStyle ? _extTimeElementsBegin : _timeElementsBegin,
					timeElemsEnd = extTimeStyle ? _extTimeElementsEnd : _timeElementsEnd;

		int timeZonePos = timeElemsEnd[TimeElements.TimeHour];

		if(TimeHasSeconds(extTimeStyle, timeElemsBegin, timeStr))
		{
			timeZonePos = timeElemsEnd[TimeElements.TimeSec];
		}
		else if(TimeHasMinutes(extTimeStyle, timeElemsBegin, timeStr))
		{
			timeZonePos = timeElemsEnd[TimeElements.TimeMin];
		}

		return timeZonePos;
	}

	/**
	 * Parses year, month and day from their fixed spans, passing the current values in one-element
	 * arrays that DecStrToInt writes through, then range checks the result. It returns false if
	 * any span failed to parse or the year is out of range.
	 */
	private static boolean FillDate(boolean extStyle,
									StringContainer dateTimeStr, VcpParser.VcpDateTime dateTime)
	{
		final int[] dateElemsBegin = extStyle ? _extDateElementsBegin : _dateElementsBegin,
					dateElemsEnd = extStyle ? _extDateElementsEnd : _dateElementsEnd;

		int year[] = { dateTime.Year };
		int month[] = { dateTime.Month };
		int day[] = { dateTime.Day };

		boolean fillSuccess = VcpStringUtils.DecStrToInt(	dateTimeStr, false,
													  	  	dateElemsBegin[0], dateElemsEnd[0], year);

		fillSuccess &= VcpStringUtils.DecStrToInt(	dateTimeStr, false,
											   	 	dateElemsBegin[1], dateElemsEnd[1], month);

		fillSuccess &= VcpStringUtils.DecStrToInt(	dateTimeStr, false,
											   	 	dateElemsBegin[2], dateElemsEnd[2], day);

		dateTime.Year = year[0];
		dateTime.Month = month[0];
		dateTime.Day = day[0];

		// At this point hour, minute and second are still -1 from VcpParseDateTime, so this check
		// resets them to -1 again without changing the result.
		fillSuccess &= CheckDateTimeRanges(dateTime);

		return fillSuccess;
	}

	/**
	 * Fills the hour, and the minutes and seconds when present, choosing basic or extended offsets
	 * from the ':' test. Fields that are not found keep their previous values, normally -1. Parse
	 * failures are not returned; they are left to the range check that the caller runs next.
	 */
	private static void FillTime(StringContainer timeStr, VcpParser.VcpDateTime dateTime)
	{
		boolean fillCorrect = true;

		final boolean extTimeStyle = TimeHasExtStyle(timeStr);
		final int[] timeElemsBegin = extTimeStyle ? _extTimeElementsBegin : _timeElementsBegin,
					timeElemsEnd = extTimeStyle ? _extTimeElementsEnd : _timeElementsEnd;
		
		int hour[] = { dateTime.Hour };
		int min[] = { dateTime.Minute };
		int sec[] = { dateTime.Second };

		fillCorrect &= VcpStringUtils.DecStrToInt(timeStr, false,
										   timeElemsBegin[0],
										   timeElemsEnd[0], hour);

		dateTime.Hour = hour[0];
		// 24:00 denotes midnight at the end of the day
		if(fillCorrect && dateTime.Hour == 24)
		{
			// Example: 20240131T2400 becomes 2024-02-01 00:00, because IncrementDay rolls the day
			// past January's 31.
			dateTime.Hour = 0;
			IncrementDay(dateTime);
		}

		if (TimeHasMinutes(extTimeStyle, timeElemsBegin, timeStr))
		{
			fillCorrect &= VcpStringUtils.DecStrToInt(timeStr, false,
											timeElemsBegin[1], timeElemsEnd[1], min);
		}

		dateTime.Minute = min[0];
		// Seconds are parsed only if the hour and minute parses did not fail, and the result of
		// the seconds parse itself is ignored.
		if (fillCorrect &&TimeHasSeconds(extTimeStyle, timeElemsBegin, timeStr))
		{
			VcpStringUtils.DecStrToInt(timeStr, false,
									   timeElemsBegin[2],
									   timeElemsEnd[2], sec);
			dateTime.Second = sec[0];
		}
	}

	/**
	 * Parses the date first. The time is parsed only when the date passed its checks with its day
	 * kept, a 'T' sits at the expected position and at least one character follows it. The zone
	 * is parsed only if CheckDateTimeRanges accepts the filled time and keeps its hour.
	 */
	private static void FillDateTime(StringContainer dateTimeStr,
									 VcpParser.VcpDateTime dateTime)
	{
		final boolean extDateStyle = DateHasExtStyle(dateTimeStr);
		boolean fillCorrect = FillDate(extDateStyle, dateTimeStr, dateTime);

		if (fillCorrect && dateTime.Day != -1 && HasTime(extDateStyle, dateTimeStr))
		{
			final int timePos = GetTimePos(extDateStyle);

			if (timePos < dateTimeStr.Size)
			{
				// The time gets its own container with its index set to timePos, so the time and
				// offset tables, which start at 0, address the characters after the 'T'; its size
				// is recomputed from that point.
				StringContainer timeStr = new StringContainer();
				timeStr.StrPtr = new Databyte(dateTimeStr.StrPtr.getStringBytes());
				timeStr.StrPtr.setIndex(timePos);
				timeStr.Size = VcpStringUtils.StrSize(timeStr.StrPtr);

				FillTime(timeStr, dateTime);
				if (CheckDateTimeRanges(dateTime) && dateTime.Hour != -1)
				{
					ParseTimeZone(timeStr, dateTime);
				}
			}
		}
	}

	private static int Abs(int val)
	{
		return val < 0 ? -val : val;
	}

	/**
	 * month must be 1..12 because it indexes the table directly; February yields 29 in leap years.
	 */
	private static int GetDaysInMonthNbr(int month, int year)
	{
		final int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		return IsLeapYear(year) && (2 == month) ? 29 : daysInMonth[month-1];
	}

	/**
	 * Adds one day with carry into month and year: 2023-02-28 becomes 2023-03-01, and 9999-12-31
	 * overflows to year -1, which VcpParseDateTime reports as failure.
	 */
	private static void IncrementDay(VcpParser.VcpDateTime dateTime)
	{
		final int daysInMonthNbr = GetDaysInMonthNbr(dateTime.Month, dateTime.Year);

		dateTime.Day++;
		if (daysInMonthNbr < dateTime.Day)
		{
			dateTime.Day = 1;
			dateTime.Month++;
			if (MonthInterval.MonthMax < dateTime.Month)
			{
				dateTime.Month = MonthInterval.MonthMin;
				dateTime.Year++;
				if (YearInterval.YearMax < dateTime.Year)
					dateTime.Year = -1;	// Invalid date
			}
		}
	}

	/**
	 * Hour 23 wraps to 0 and carries into the next day.
	 */
	private static void IncrementHour(VcpParser.VcpDateTime dateTime)
	{
		dateTime.Hour++;
		if (HourInterval.HourMax < dateTime.Hour)
		{
			dateTime.Hour = HourInterval.HourMin;
			IncrementDay(dateTime);
		}
	}

	/**
	 * Borrows from month and year and sets the day to the last day of the new month: 2024-03-01
	 * becomes 2024-02-29, and 0000-01-01 drops to year -1.
	 */
	private static void DecrementDay(VcpParser.VcpDateTime dateTime)
	{
		dateTime.Day--;
		if (dateTime.Day < DayInterval.DayMin)
		{
			dateTime.Month--;
			if (dateTime.Month < MonthInterval.MonthMin)
			{
				dateTime.Month = MonthInterval.MonthMax;
				dateTime.Year--;
				if (YearInterval.YearMin > dateTime.Year)
					dateTime.Year = -1;	// Invalid date
			}
			dateTime.Day = GetDaysInMonthNbr(dateTime.Month, dateTime.Year);
		}
	}

	/**
	 * Hour 0 wraps to 23 and borrows a day.
	 */
	private static void DecrementHour(VcpParser.VcpDateTime dateTime)
	{
		dateTime.Hour--;
		if (dateTime.Hour < HourInterval.HourMin)
		{
			dateTime.Hour = HourInterval.HourMax;
			DecrementDay(dateTime);
		}
	}

	/**
	 * Subtracts the minutes with the sign of the hour part, wrapping by 60 and carrying or
	 * borrowing one hour. The hours are then taken off one at a time, so day, month and year
	 * carries go through IncrementHour and DecrementHour. Example: 10:10 with hour -1 and minutes
	 * 30 becomes 10:40 after the minute step and 11:40 after the hour step. An hour magnitude
	 * over 23 changes nothing, and minutes outside 0..59, the caller's -1 included, skip only the
	 * minute step.
	 */
	private static void LocalToUtc(	int offsetHours, int offsetMinutes,
									VcpParser.VcpDateTime utcDateTime)
	{
		final boolean utcOffsetHourIsCorrect = Abs(offsetHours) <= HourInterval.HourMax,
					  utcOffsetMinuteIsCorrect =  offsetMinutes >= MinuteInterval.MinuteMin && offsetMinutes <= MinuteInterval.MinuteMax;

		if (utcOffsetHourIsCorrect && utcOffsetMinuteIsCorrect)
		{
			// A time given with hours only leaves Minute at -1, so it is treated as 0 before the
			// offset minutes are added.
			if (utcDateTime.Minute == -1)
				utcDateTime.Minute = 0;

			utcDateTime.Minute -= offsetHours < 0 ? -offsetMinutes : offsetMinutes;

			if (utcDateTime.Minute > MinuteInterval.MinuteMax)
			{
				utcDateTime.Minute -= MinuteInterval.MinuteCount;
				IncrementHour(utcDateTime);
			}
			else if (utcDateTime.Minute < MinuteInterval.MinuteMin)
			{
				utcDateTime.Minute += MinuteInterval.MinuteCount;
				DecrementHour(utcDateTime);
			}
		}

		if (utcOffsetHourIsCorrect)
		{
			if (offsetHours > 0)
				for (int i = 0; i < offsetHours; i++)
					DecrementHour(utcDateTime);
			else
				for (int i = 0; i > offsetHours; i--)
					IncrementHour(utcDateTime);
		}
	}

	/**
	 * Looks for ':' three characters into the zone suffix, right after the sign and the two hour
	 * digits.
	 */
	private static boolean UtcOffsetHasExtStyle(int timeZonePos, StringContainer timeStr)
	{
		final int separatorPos = timeZonePos + _extUtcOffsetElementsEnd[UtcOffset.UtcOffsetHour];
				
		return VcpStringUtils.ChAt(timeStr, separatorPos) == ':';
	}

	/**
	 * Reads the suffix that follows the last time field. 'Z' leaves the time unchanged; otherwise
	 * the signed hour is parsed and, only if that succeeds, the minutes, and both go to
	 * LocalToUtc. Nothing happens if no characters remain after the time.
	 */
	private static void ParseTimeZone(	StringContainer timeStr,
										VcpParser.VcpDateTime utcDateTime)
	{
		final boolean extTimeStyle = TimeHasExtStyle(timeStr);
		final int timeZonePos = GetTimeZonePos(extTimeStyle, timeStr);
		final boolean extUtcOffsetStyle = UtcOffsetHasExtStyle(timeZonePos, timeStr);
		final int[] utcOffsetElemsBegin = extUtcOffsetStyle ? _extUtcOffsetElementsBegin : _utcOffsetElementsBegin,
					utcOffsetElemsEnd =	extUtcOffsetStyle ? _extUtcOffsetElementsEnd : _utcOffsetElementsEnd;

		if (timeZonePos < timeStr.Size)
		{
			StringContainer utcOffsetStr = new StringContainer();

			// The offset container starts timeZonePos characters into the time text, so the offset
			// tables index from the sign.
			utcOffsetStr.StrPtr = timeStr.StrPtr.add(timeZonePos);
			utcOffsetStr.Size = VcpStringUtils.StrSize(utcOffsetStr.StrPtr);

			final byte utcSign = VcpStringUtils.ChAt(utcOffsetStr, utcOffsetElemsBegin[UtcOffset.UtcOffsetHour]);
			final boolean localTimeIsUtc = (utcSign == 'Z');

			if (!localTimeIsUtc)
			{
				int[] utcOffsetHour = { -1 };
				int[] utcOffsetMin = { -1 };
				
				// Only the hour span, which begins at the sign, is parsed with the flag set. The
				// result of the minute parse is not checked, and utcOffsetMin stays -1 if nothing
				// is written, which LocalToUtc treats as no minutes.
				boolean parseResult = VcpStringUtils.DecStrToInt(utcOffsetStr, true,
										   utcOffsetElemsBegin[UtcOffset.UtcOffsetHour],
										   utcOffsetElemsEnd[UtcOffset.UtcOffsetHour], utcOffsetHour);
				if (parseResult)
				{
					VcpStringUtils.DecStrToInt(utcOffsetStr, false,
											   utcOffsetElemsBegin[UtcOffset.UtcOffsetMinute],
											   utcOffsetElemsEnd[UtcOffset.UtcOffsetMinute], utcOffsetMin);

					LocalToUtc(utcOffsetHour[0], utcOffsetMin[0], utcDateTime);
				}
			}
		}
	}

	/**
	 * Holds a reference to the VcpDateTime being checked, so invalidations made through it change
	 * the caller's object.
	 */
	static class DateTimeUnion
	{
		public VcpParser.VcpDateTime DateTimeElements;
	}

	/**
	 * Ordinals run from the most significant field, year at 0, to the least, second at 5;
	 * SetInvalid compares against these numbers.
	 */
	enum DateTimeUnionElements
	{
		UnionElementsYear,
		UnionElementsMonth,
		UnionElementsDay,
		UnionElementsHour,
		UnionElementsMinute,
		UnionElementsSecond;

		public int toInt()
		{
			return ordinal();
		}
	}
	
	// invalidates the given element and all less significant ones
	private static void SetInvalid(	VcpParser.VcpDateTime dateTime,
									DateTimeUnionElements firstInvalidPos)
	{
		// Example: UnionElementsHour has ordinal 3, so hour, minute and second become -1 while the
		// date is kept.
		int el = firstInvalidPos.toInt();

		if(el <= 0)
			dateTime.Year = -1;
		if(el <= 1)
			dateTime.Month = -1;
		if(el <= 2)
			dateTime.Day = -1;
		if(el <= 3)
			dateTime.Hour = -1;
		if(el <= 4)
			dateTime.Minute = -1;
		if(el <= 5)
			dateTime.Second = -1;
	}

	/**
	 * Checks the fields from the year down; at the first out-of-range field it resets that field
	 * and all less significant ones with SetInvalid, and examines no further fields. Only an
	 * out-of-range year makes it return false, so a valid date with a bad hour returns true with
	 * hour, minute and second at -1. The day is checked against the real month length, so
	 * 2023-02-29 invalidates the day.
	 */
	public static boolean CheckDateTimeRanges(VcpParser.VcpDateTime dateTime)
	{
		DateTimeUnion dateTimeUnion = new DateTimeUnion();
		boolean result = true;

		dateTimeUnion.DateTimeElements = dateTime;

		if ((YearInterval.YearMin <= dateTimeUnion.DateTimeElements.Year) &&
			(YearInterval.YearMax >= dateTimeUnion.DateTimeElements.Year))
		{
			if ((MonthInterval.MonthMin <= dateTimeUnion.DateTimeElements.Month) &&
				(MonthInterval.MonthMax >= dateTimeUnion.DateTimeElements.Month))
			{
				if ((DayInterval.DayMin <= dateTimeUnion.DateTimeElements.Day) &&
					  (GetDaysInMonthNbr(dateTimeUnion.DateTimeElements.Month,
										 dateTimeUnion.DateTimeElements.Year) >=
										 dateTimeUnion.DateTimeElements.Day))
				{
					if ((HourInterval.HourMin <= dateTimeUnion.DateTimeElements.Hour) &&
						(HourInterval.HourMax >= dateTimeUnion.DateTimeElements.Hour))
					{
						if ((MinuteInterval.MinuteMin <= dateTimeUnion.DateTimeElements.Minute) &&
							(MinuteInterval.MinuteMax >= dateTimeUnion.DateTimeElements.Minute))
						{
							if ((SecondInterval.SecondMin > dateTimeUnion.DateTimeElements.Second) ||
								(SecondInterval.SecondMax < dateTimeUnion.DateTimeElements.Second))
								{
								SetInvalid(dateTimeUnion.DateTimeElements,
										   DateTimeUnionElements.UnionElementsSecond);
								}
						}
						else
						{
							SetInvalid(dateTimeUnion.DateTimeElements, DateTimeUnionElements.UnionElementsMinute);
						}
					}
					else
					{
						SetInvalid(dateTimeUnion.DateTimeElements, DateTimeUnionElements.UnionElementsHour);
					}
				}
				else
				{
					SetInvalid(dateTimeUnion.DateTimeElements, DateTimeUnionElements.UnionElementsDay);
				}
			}
			else
			{
				SetInvalid(dateTimeUnion.DateTimeElements, DateTimeUnionElements.UnionElementsMonth);
			}
		}
		else
		{
			SetInvalid(dateTimeUnion.DateTimeElements, DateTimeUnionElements.UnionElementsYear);
			result = false;
		}

		return result;
	}

	/**
	 * Returns VcpResultInvArg if either argument is null. Otherwise it resets all six fields to
	 * -1, so fields missing from the string stay -1, and parses into dateTime in place. It reports
	 * success whenever the year survived, even if lower fields were invalidated.
	 */
	public static VcpParser.VcpResult VcpParseDateTime(Databyte dateTimeStr, VcpParser.VcpDateTime dateTime)
	{
		VcpParser.VcpResult result;
		StringContainer cont = new StringContainer();

		if ((dateTime == null) || (dateTimeStr == null))
		{
			result = VcpParser.VcpResult.VcpResultInvArg;
		}
		else
		{
			cont.StrPtr = dateTimeStr;
			cont.Size = VcpStringUtils.StrSize(dateTimeStr);

			dateTime.Year = -1;
			dateTime.Month = -1;
			dateTime.Day = -1;
			dateTime.Hour = -1;
			dateTime.Minute = -1;
			dateTime.Second = -1;

			FillDateTime(cont, dateTime);

			result = dateTime.Year != -1 ? VcpParser.VcpResult.VcpResultSuccess : VcpParser.VcpResult.VcpResultFailed;
		}

		return result;
	}

}
