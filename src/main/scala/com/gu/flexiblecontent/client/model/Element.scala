/*
 * Elements pair a type tag with string fields; TextElement builds text-typed ones.
 */
package com.gu.flexiblecontent.client.model

case class Element(
  elementType: String,
  fields: Map[String, String]
)

object TextElement {
  private val elementType = "text"
  def apply(text: String) = Element(elementType, Map("text" -> text))
}
