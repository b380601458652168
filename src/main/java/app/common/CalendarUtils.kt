/*
 * Reports whether the Calendar's day of week is Saturday or Sunday.
 */
package app.common

import java.util.Calendar

fun Calendar.isWeekend() =
        get(Calendar.DAY_OF_WEEK).let { it == Calendar.SATURDAY || it == Calendar.SUNDAY }
