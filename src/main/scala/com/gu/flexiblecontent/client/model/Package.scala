/*
 * Shared status strings and a time formatter used across the content model.
 */
package com.gu.flexiblecontent.client

import org.joda.time.{DateTime, DateTimeZone}
import org.joda.time.format.DateTimeFormat

package object model {
  lazy val timeZone = DateTimeZone.forID("Europe/London")
  lazy val timeFormat = "HH:mm (z)"

  lazy val publishedStatus = "published"
  lazy val unpublishedStatus = "unpublished"
  lazy val publishedWithEditsStatus = "published with edits"
  lazy val takendownStatus = "takendown"
  lazy val emptyId = ""

  /**
   * Shifts the instant into London time before printing, so 12:00 UTC in summer prints 13:00
   * (BST).
   */
  def formatTime(dt: DateTime) =
    DateTimeFormat.forPattern(timeFormat).print(dt.withZone(timeZone))
}
