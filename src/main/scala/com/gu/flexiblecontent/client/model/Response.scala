/*
 * Case classes that each wrap one payload field: draft or live content, lists of either, a block,
 * content id strings, or a status string.
 */
package com.gu.flexiblecontent.client.model

case class DraftContentResponse(content: DraftContent)
case class LiveContentResponse(content: LiveContent)

case class ContentsResponse(contents: List[DraftContent])
case class LiveContentsResponse(contents: List[LiveContent])

case class BlockResponse(block: Block)

case class ContentIdsResponse(contentIds: List[String])

case class MetaResponse(status: String)
