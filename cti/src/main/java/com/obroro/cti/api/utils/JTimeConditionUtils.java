/*
 * Decides whether the current local time falls inside a schedule string of four pipe-separated
 * fields: time of day, day of week, day of month and month. timeConditionStatus splits the string.
 * For each field that is neither "*" nor empty, it calls the matching check with the range's start
 * and end and collects the answer. Each check reads the clock itself in the default time zone and
 * treats an end before the start as wrapping around. The result is true only when at least one
 * field was checked and none failed.
 */
package com.obroro.cti.api.utils;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JTimeConditionUtils {

	/**
	 * Values follow Calendar.DAY_OF_WEEK numbering, Sunday 1 through Saturday 7, so checkDayOfWeek
	 * compares them directly.
	 */
	private enum JDaysOfWeek {
		SUN(1), MON(2), TUE(3), WED(4), THU(5), FRI(6), SAT(7);
		private final int value;

		JDaysOfWeek(int value) {
			this.value = value;
		}
	}

	private enum JMonthsOfYear {
		/**
		 * Leading-zero literals are octal in Java, but for 1 to 7 they equal their decimal values,
		 * so the values run 1 to 12.
		 */
		JAN(01), FEB(02), MAR(03), APR(04), MAY(05), JUN(06), JUL(07), AUG(8), SEP(9), OCT(10), NOV(11), DEC(12);
		private final int value;

		JMonthsOfYear(int value) {
			this.value = value;
		}
	}
	
	private static final Logger log = LoggerFactory.getLogger(JTimeConditionUtils.class);

	public static boolean timeConditionStatus(String time) {

		try {

			log.debug("--- STARTING TIME CONDITION STATUS VALIDATION ---");
			log.debug("Value: {}", time);

			List<Boolean> statusItens = new ArrayList<Boolean>();
			// Fewer than four parts make the indexing below throw, which the catch turns into
			// false; split also drops trailing empty fields, so "08:00-18:00|||" yields one part.
			String[] timeParts = time.split("\\|");
			String rangeOfHours = timeParts[0];
			String rangeOfDayOfWeek = timeParts[1];
			String rangeOfDayOfMonth = timeParts[2];
			String rangeOfMonth = timeParts[3];

			if ((!rangeOfHours.equals("*")) && (!rangeOfHours.isEmpty())) {
				log.debug("step 1 - validating hour");
				boolean hourValidation;
				// "08:00-18:00" gives a start and an end; a single "12:30" is passed as both,
				// matching only that minute.
				String[] hourParts = rangeOfHours.split("-");
				if (hourParts.length == 2) {
					hourValidation = checkHour(hourParts[0], hourParts[1]);
				} else {
					hourValidation = checkHour(hourParts[0], hourParts[0]);
				}
				statusItens.add(hourValidation);
				log.debug("validation status: {}", hourValidation);
			}

			if ((!rangeOfDayOfWeek.equals("*")) && (!rangeOfDayOfWeek.isEmpty())) {
				log.debug("step 2 - validating day of week");
				boolean dayOfWeekValidation;
				String[] dayOfWeekParts = rangeOfDayOfWeek.split("-");
				if (dayOfWeekParts.length == 2) {
					dayOfWeekValidation = checkDayOfWeek(dayOfWeekParts[0], dayOfWeekParts[1]);
				} else {
					dayOfWeekValidation = checkDayOfWeek(dayOfWeekParts[0], dayOfWeekParts[0]);
				}
				statusItens.add(dayOfWeekValidation);
				log.debug("validation status: {}", dayOfWeekValidation);
			}

			if ((!rangeOfDayOfMonth.equals("*")) && (!rangeOfDayOfMonth.isEmpty())) {
				log.debug("step 3 - validating day of month");
				boolean dayOfMonthValidation;
				String[] dayOfMonthParts = rangeOfDayOfMonth.split("-");
				if (dayOfMonthParts.length == 2) {
					dayOfMonthValidation = checkDayOfMonth(dayOfMonthParts[0], dayOfMonthParts[1]);
				} else {
					dayOfMonthValidation = checkDayOfMonth(dayOfMonthParts[0], dayOfMonthParts[0]);
				}
				statusItens.add(dayOfMonthValidation);
				log.debug("validation status: {}", dayOfMonthValidation);
			}

			if ((!rangeOfMonth.equals("*")) && (!rangeOfMonth.isEmpty())) {
				log.debug("step 4 - validating month");
				boolean monthValidation;
				String[] monthParts = rangeOfMonth.split("-");
				if (monthParts.length == 2) {
					monthValidation = checkMonth(monthParts[0], monthParts[1]);
				} else {
					monthValidation = checkMonth(monthParts[0], monthParts[0]);
				}
				statusItens.add(monthValidation);
				log.debug("validation status: {}", monthValidation);
			}

			// Skipped fields add nothing, so "*|*|*|*" leaves the list empty and returns false.
			// For example, "08:00-18:00|MON-FRI|*|*" on a Tuesday at 10:15 gives [true, true] and
			// returns true.
			boolean generalValidationStatus = !statusItens.isEmpty() && !statusItens.contains(false);
			log.debug("genaral validation status: {}", generalValidationStatus);
			log.debug("");

			return generalValidationStatus;

		} catch (Exception e) {
			// Any parse or lookup failure, such as an unknown day name or a malformed time, counts
			// as not matching.
			log.error("Time string is wrong: {}", time);
			return false;
		}
	}

	private static boolean checkHour(String hourStartText, String hourEndText) {

		LocalTime hourSystem = LocalTime.now();
		// Dropping seconds lets an end of 18:00 still match at 18:00:45.
		LocalTime hour = LocalTime.of(hourSystem.getHour(), hourSystem.getMinute());
		LocalTime hourStart = LocalTime.parse(hourStartText);
		LocalTime hourEnd = LocalTime.parse(hourEndText);

		log.debug("hour:       {}", hour);
		log.debug("hour start: {}", hourStart);
		log.debug("hour end:   {}", hourEnd);

		// With 22:00-06:00 the range crosses midnight, so 23:30 and 05:00 match through the two
		// branches and 12:00 falls through to false; both ends are inclusive either way.
		if (hourEnd.isBefore(hourStart)) {
			if (hour.equals(hourStart) || hour.isAfter(hourStart)) {
				return true;
			} else if (hour.equals(hourEnd) || hour.isBefore(hourEnd)) {
				return true;
			}
		} else {
			if ((hour.isAfter(hourStart) || hour.equals(hourStart))
					&& (hour.isBefore(hourEnd) || hour.equals(hourEnd))) {
				return true;
			}
		}

		return false;
	}

	private static boolean checkDayOfWeek(String dayStartText, String dayEndText) {

		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Upper-casing lets "mon" match MON; any other text makes valueOf throw, which the caller
		// catches.
		int dayStart = JDaysOfWeek.valueOf(dayStartText.toUpperCase()).value;
		int dayEnd = JDaysOfWeek.valueOf(dayEndText.toUpperCase()).value;

		log.debug("day of week: {}", dayOfWeek);
		log.debug("day start:   {}", dayStart);
		log.debug("day end:     {}", dayEnd);

		// FRI-MON gives start 6 and end 2, so Saturday (7) and Sunday (1) match and Wednesday (4)
		// does not.
		if (dayEnd < dayStart) {
			if (dayOfWeek >= dayStart || dayOfWeek <= dayEnd) {
				return true;
			}
		} else {
			if (dayOfWeek >= dayStart && dayOfWeek <= dayEnd) {
				return true;
			}
		}

		return false;
	}

	private static boolean checkDayOfMonth(String dayStartText, String dayEndText) {

		int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The numbers are not checked against the month's length; 25-5 wraps, matching the 28th
		// and the 3rd.
		int dayStart = Integer.parseInt(dayStartText);
		int dayEnd = Integer.parseInt(dayEndText);

		log.debug("day of month: {}", dayOfMonth);
		log.debug("day start:    {}", dayStart);
		log.debug("day end:      {}", dayEnd);

		if (dayEnd < dayStart) {
			if (dayOfMonth >= dayStart || dayOfMonth <= dayEnd) {
				return true;
			}
		} else {
			if (dayOfMonth >= dayStart && dayOfMonth <= dayEnd) {
				return true;
			}
		}

		return false;
	}

	private static boolean checkMonth(String monthStartText, String monthEndText) {

		// Calendar.MONTH is zero-based, so adding one lines it up with the enum values.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int monthStart = JMonthsOfYear.valueOf(monthStartText.toUpperCase()).value;
		int monthEnd = JMonthsOfYear.valueOf(monthEndText.toUpperCase()).value;

		log.debug("month:       {}", month);
		log.debug("month start: {}", monthStart);
		log.debug("month end:   {}", monthEnd);

		// NOV-FEB (11 to 2) wraps past the year end and matches December and January.
		if (monthEnd < monthStart) {
			if (month >= monthStart || month <= monthEnd) {
				return true;
			}
		} else {
			if (month >= monthStart && month <= monthEnd) {
				return true;
			}
		}

		return false;
	}

}
