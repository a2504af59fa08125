/*
 * Turns a parsed recurrence rule into readable text built from string and plural resources for
 * daily, weekly, monthly and yearly rules, optionally followed by an end clause. formatRecurrence
 * chooses the wording by frequency. It uses getDayName for weekday lists and loadNthWeekNames for
 * the nth-weekday monthly form. The nth-weekday arrays and their resource ids live in static
 * fields that are filled lazily, one weekday at a time, and kept for the life of the process.
 */
package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.syvonor.fences.R;
import recurrence.RecurrenceRule;

import java.util.Calendar;

public class RecurrenceTextFormatter {
    /**
     * Indexed by Time.weekDay (0 = Sunday), then by week of the month; a row stays null until
     * loadNthWeekNames fills it.
     */
    private static String[][] nthWeekNames;
    private static int[] weekDayStringIds;
    
    // Maps a weekday flag of the rule (Sunday first) to a DateUtils day number
    private static int toDateUtilsDay(int weekDay) {
        switch (weekDay)
        {
        case RecurrenceRule.SU:
            return Calendar.SUNDAY;
        case RecurrenceRule.MO:
            return Calendar.MONDAY;
        case RecurrenceRule.TU:
            return Calendar.TUESDAY;
        case RecurrenceRule.WE:
            return Calendar.WEDNESDAY;
        case RecurrenceRule.TH:
            return Calendar.THURSDAY;
        case RecurrenceRule.FR:
            return Calendar.FRIDAY;
        case RecurrenceRule.SA:
            return Calendar.SATURDAY;
        }

        // Reached for any value that matches none of the seven day constants.
        throw new IllegalArgumentException("bad day argument: " + weekDay);
    }
    
    private static String getDayName(int weekDay, int width) {
        return DateUtils.getDayOfWeekString(toDateUtilsDay(weekDay), width);
    }
    
    public static String formatRecurrence(Context context, Resources res, RecurrenceRule r, boolean includeEnd) {
        String endString = "";

        // The end clause is built first and appended to the text of each branch that returns it.
        // When both until and count are set, both phrases are appended, the date first.
        if (includeEnd) {
            StringBuilder sb = new StringBuilder();
            if (r.until != null) {
                // An until value that Time cannot parse is skipped, leaving only the count phrase,
                // if there is one.
                try {
                    Time t = new Time();
                    t.parse(r.until);
                    String dateStr = DateUtils.formatDateTime(context, t.toMillis(false /* use isDst */),
                            DateUtils.FORMAT_NUMERIC_DATE);
                    sb.append(res.getString(R.string.endByDate, dateStr));
                } catch (TimeFormatException e) {
                }
            }
            
            if (r.count > 0) {
                int count = r.count;
                sb.append(res.getQuantityString(R.plurals.endByCount, count, count));
            }
            
            endString = sb.toString();
        }

        // Intervals of 0 or 1 are both treated as 1. Larger values pass through as both the plural
        // quantity and the format argument; for example, 3 stays 3.
        int interval = r.interval > 1 ? r.interval : 1;
        String format = null;
        switch (r.freq)
        {
        case RecurrenceRule.DAILY:
            format = res.getQuantityString(R.plurals.daily, interval, interval);
            format += endString;
            break;
        case RecurrenceRule.WEEKLY:
            if (r.repeatsOnEveryWeekDay()) {
                format = res.getString(R.string.every_weekday);
                format += endString;
            } else
            {
                // Day name length: long for a single day, medium for a list
                int dayNameLength = DateUtils.LENGTH_MEDIUM;
                if (r.byDayCount == 1)
                    dayNameLength = DateUtils.LENGTH_LONG;

                String dayString;
                // Day names come from byDay when it has entries and are joined with ", ", so MO,
                // WE, FR give three medium names. Without byDay the start date's weekday is used,
                // and with neither the method returns null.
                if (r.byDayCount > 0) {
                    StringBuilder dayStringBuilder = new StringBuilder();
                
                    for (int i = 0; i < r.byDayCount -1; i++)
                    {
                        String dayName = getDayName(r.byDay[i], dayNameLength);
                        dayStringBuilder.append(dayName);
                        dayStringBuilder.append(", ");
                    }
    
                    dayStringBuilder.append(getDayName(r.byDay[r.byDayCount -1], dayNameLength));
                    dayString = dayStringBuilder.toString();
                }
                else if (r.startDate != null) {
                    // timeDayToFlag converts Time's 0-6 weekday into the rule day flag that
                    // getDayName expects.
                    int dayFlag = RecurrenceRule.timeDayToFlag(r.startDate.weekDay);
                    
                    dayString = getDayName(dayFlag, DateUtils.LENGTH_LONG);
                }
                else {
                    return null;
                }
                format = res.getQuantityString(R.plurals.weekly, interval, interval, dayString);
                format += endString;
            }
            break;
        case RecurrenceRule.MONTHLY:
            if (r.byDayCount == 1) {
                
                // A single byDay entry is shown using the start date rather than byDay itself.
                // weekNum is the zero-based week of the month: monthDay 15 gives (15 - 1) / 7 = 2,
                // the third entry, and days 29 to 31 give 4.
                int wday = r.startDate.weekDay;
                
                loadNthWeekNames(res, wday);
                int weekNum = (r.startDate.monthDay - 1) / 7;
                format = res.getString(R.string.monthly) + " (" + nthWeekNames[wday][weekNum] + ")" + endString;
            } else {
                format = res.getString(R.string.monthly);
                format += endString;
            }
            break;
        case RecurrenceRule.YEARLY:
            format = res.getString(R.string.yearly_plain);
            format += endString;
            break;
        }
        // Null for any frequency outside the four handled cases.
        return format;
    }
    
    /**
     * Fills only the row for the requested weekday. Each row is read from resources the first time
     * its weekday is needed and reused after that.
     */
    private static void loadNthWeekNames(Resources res, int weekDay) {
        if (weekDayStringIds == null) {
            weekDayStringIds = new int[7];
            
            weekDayStringIds[0] = R.array.repeat_by_nth_sun;
            weekDayStringIds[1] = R.array.repeat_by_nth_mon;
            weekDayStringIds[2] = R.array.repeat_by_nth_tues;
            weekDayStringIds[3] = R.array.repeat_by_nth_wed;
            weekDayStringIds[4] = R.array.repeat_by_nth_thurs;
            weekDayStringIds[5] = R.array.repeat_by_nth_fri;
            weekDayStringIds[6] = R.array.repeat_by_nth_sat;
        }

        if (nthWeekNames == null) {
            nthWeekNames = new String[7][];
        }
        
        if (nthWeekNames[weekDay] == null) {
            nthWeekNames[weekDay] = res.getStringArray(weekDayStringIds[weekDay]);
        }
    }
}
