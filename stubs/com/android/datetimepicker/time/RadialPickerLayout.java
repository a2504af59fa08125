// Stands in for the AOSP date-time picker library's com.android.datetimepicker.time.RadialPickerLayout
// (not served), the clock face that the library hands to OnTimeSetListener. The framework's time
// picker used by the TimePickerDialog stand-in has no such view, so the listener gets null.
package com.android.datetimepicker.time;

public class RadialPickerLayout {
	private RadialPickerLayout() {
	}
}
