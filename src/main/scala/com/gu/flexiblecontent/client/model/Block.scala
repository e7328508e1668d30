package com.gu.flexiblecontent.client.model

import org.joda.time.DateTime

/**
 * A single block of content in flexible content.
 *
 * @param lastModified The last modified date.
 * @param dateCreated The created date.
 * @param elements The elements that contribute to the content.
 */
case class Block(
  id: String = emptyId,
  lastModified: DateTime = new DateTime,
  dateCreated: DateTime = new DateTime,
  elements: List[Element] = Nil,
  status: String = unpublishedStatus
) {
  def addTextElement(text: String): Block = {
    // Prepends, so the newest text element comes first in the list.
    copy(elements = TextElement(text) :: elements)
  }

  /**
   * Lazy, so formatting runs only on first use, once per block.
   */
  lazy val formattedLastModified: String = formatTime(lastModified)
  lazy val formattedDateCreated: String = formatTime(dateCreated)
}

case class JsonAdaptorBlock(
  lastModified: DateTime = new DateTime,
  dateCreated: DateTime = new DateTime,
  elements: List[Element] = Nil,
  status: String = unpublishedStatus
)

object Block {
  /**
   * The adaptor carries no id, so every block built from it gets emptyId.
   */
  def apply(jsonAdaptorBlock: JsonAdaptorBlock): Block = new Block(
    emptyId, jsonAdaptorBlock.lastModified, jsonAdaptorBlock.dateCreated, jsonAdaptorBlock.elements, jsonAdaptorBlock.status
  )
}
