/*
 * Builds the URL strings for a content API client by putting the implicit ApiConfig's uri in front
 * of fixed path segments and the given ids; nothing here sends a request. Several methods return
 * identical strings, so the HTTP method the caller uses decides the operation. Ids are inserted
 * exactly as given, with no URL encoding, so a "/" in an id adds path segments.
 */
package com.gu.flexiblecontent.client

import com.gu.flexiblecontent.GetDraftContent

object Endpoints {

  /**
   * This URL is the same as allDraftContentsEndpoint and draftContentBatchEndpoint; only the HTTP
   * method used by the caller tells them apart.
   */
  def addContentEndpoint(implicit apiConfig:ApiConfig) =
    "%s/preview".format(apiConfig.uri)

  /**
   * The path is GetDraftContent.stringFormat filled with contentId and joined straight onto uri
   * with no separator added. The result is identical to draftContentEndpoint.
   */
  def deleteContentEndpoint(contentId:String)(implicit apiConfig:ApiConfig) =
    "%s%s".format(apiConfig.uri, GetDraftContent.stringFormat.format(contentId))

  def allDraftContentsEndpoint(implicit apiConfig:ApiConfig) =
    "%s/preview".format(apiConfig.uri)

  /**
   * Returns the same string as liveContentBatchEndpoint.
   */
  def allLiveContentsEndpoint(implicit apiConfig:ApiConfig) =
    "%s/live".format(apiConfig.uri)

  /**
   * This URL is the same as takedownEndpoint and liveContentEndpoint, so the caller's HTTP method
   * picks the action.
   */
  def launchEndpoint(contentId:String)(implicit apiConfig:ApiConfig) =
    "%s/live/%s".format(apiConfig.uri, contentId)

  def takedownEndpoint(contentId:String)(implicit apiConfig:ApiConfig) =
    "%s/live/%s".format(apiConfig.uri, contentId)

  def draftContentEndpoint(contentId: String)(implicit apiConfig:ApiConfig) =
    "%s%s".format(apiConfig.uri, GetDraftContent.stringFormat.format(contentId))

  /**
   * Has an empty parameter list, unlike allDraftContentsEndpoint, so callers write
   * draftContentBatchEndpoint() with the parentheses.
   */
  def draftContentBatchEndpoint()(implicit apiConfig:ApiConfig) =
    "%s/preview".format(apiConfig.uri)

  def liveContentBatchEndpoint()(implicit apiConfig:ApiConfig) =
    "%s/live".format(apiConfig.uri)

  def liveContentEndpoint(contentId:String)(implicit apiConfig:ApiConfig) =
    "%s/live/%s".format(apiConfig.uri, contentId)

  /**
   * The same URL as deleteBlockEndpoint and getBlockEndpoint.
   */
  def updateBlockEndpoint(contentId: String, blockId: String)(implicit apiConfig:ApiConfig) =
    "%s/preview/%s/block/%s".format(apiConfig.uri, contentId, blockId)

  /**
   * Targets the block collection of a content item, so it takes no blockId.
   */
  def addBlockEndpoint(contentId: String)(implicit apiConfig:ApiConfig) =
    "%s/preview/%s/block".format(apiConfig.uri, contentId)

  def deleteBlockEndpoint(contentId: String, blockId: String)(implicit apiConfig:ApiConfig) =
    "%s/preview/%s/block/%s".format(apiConfig.uri, contentId, blockId)

  /**
   * Returns the same string as takedownBlockEndpoint, so the HTTP method tells launch and takedown
   * apart.
   */
  def launchBlockEndpoint(contentId: String, blockId: String)(implicit apiConfig:ApiConfig) =
    "%s/live/%s/block/%s".format(apiConfig.uri, contentId, blockId)

  def takedownBlockEndpoint(contentId: String, blockId: String)(implicit apiConfig:ApiConfig) =
    "%s/live/%s/block/%s".format(apiConfig.uri, contentId, blockId)

  /**
   * This is the only path under /content rather than /preview or /live.
   */
  def editBlogEndpoint(contentId: String)(implicit apiConfig:ApiConfig) =
    "%s/content/edit-blog/%s".format(apiConfig.uri, contentId)

  def getBlockEndpoint(contentId: String, blockId: String)(implicit apiConfig: ApiConfig) =
    "%s/preview/%s/block/%s".format(apiConfig.uri, contentId, blockId)
}
