/*
 * Stores a NotificationType in intent extras by ordinal and reads it back; a missing key or -1
 * reads as null, while ordinal 3 reads as IncompleteArt.
 */
package com.obnenor.archeology.notification

import android.content.Intent
import android.os.Bundle

private const val NOTIFICATION = "notification"

fun Bundle.getNotificationType(): NotificationType? {
  val index = getInt(NOTIFICATION, -1)
  return NotificationType.values().getOrNull(index)
}

fun Intent.getNotificationType(): NotificationType? {
  return extras?.getNotificationType()
}

fun Intent.putNotificationType(type: NotificationType?) {
  putExtra(NOTIFICATION, type?.ordinal ?: -1)
}
