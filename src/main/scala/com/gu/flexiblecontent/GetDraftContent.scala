/*
 * Holds a preview path format string with one %s placeholder.
 */
package com.gu.flexiblecontent

object GetDraftContent {
  val stringFormat = "/preview/%s"
}
