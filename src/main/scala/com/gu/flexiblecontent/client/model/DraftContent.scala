package com.gu.flexiblecontent.client.model

import org.joda.time.DateTime

/**
 * lastModified defaults to each instance's construction time.
 */
case class DraftContent(
  draftBlocks: List[Block],
  liveBlocks: List[Block],
  id: String,
  status: String = unpublishedStatus,
  lastModified: DateTime = new DateTime()
) {
  // Same as draftBlocks
  @deprecated
  lazy val blocks = draftBlocks
}

case class LiveContent(
  blocks: List[Block],
  id: String,
  status: String = unpublishedStatus,
  lastModified: DateTime
)
