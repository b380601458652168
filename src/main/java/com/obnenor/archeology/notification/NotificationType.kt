/*
 * Notification kinds whose ids derive from value, e.g. IncompleteArt gives notificationId 1004.
 */
package com.obnenor.archeology.notification

enum class NotificationType(val value: Int) {
  Daily(1),
  DailyWeekend(2),
  RepairedTool(3),
  IncompleteArt(4),
  Remote(5),
  ComeBack(6);

  val notificationId
    get() = 1000 + value

  val pendingRequestCode
    get() = 10000 + value
}
