/*
 * A typed client for a flexible-content HTTP service. Each method builds a URL from Endpoints,
 * sends it through HttpClient, parses the JSON reply with lift-json and unwraps the typed payload.
 * Every call runs inside ApiBase's request; calls that act on one item pass their id through it.
 * The implicit ApiConfig is threaded into each call. Single-item calls return None when the reply
 * does not extract, and listing calls return Nil.
 */
package com.gu.flexiblecontent.client

import dispatch.classic._
import net.liftweb.json._
import com.gu.flexiblecontent.client.model._

// globally applicable config
case class ApiConfig(uri: String)

/**
 * Shared default instance, so callers can write Api.create(...) without constructing a client.
 */
object Api extends Api

/**
 * Flexible content client for all of your flexible content requirements.
 */
class Api extends ApiBase {

  /**
   * Implicitly used by extractOpt and Extraction.decompose; adds DateTimeSerializer to lift-json's
   * defaults.
   */
  implicit val formats = DefaultFormats + DateTimeSerializer

  def create(id: Option[String] = None)(implicit apiConfig: ApiConfig): Option[DraftContent] = request { implicit u =>
    // Some("abc") posts Map("id" -> "abc"), while None posts no parameters at all.
    val parameters = id match {
      case Some(x) => Map("id" -> x)
      case _ => Map.empty[String, String]
    }
    val response = HttpClient.post(Endpoints.addContentEndpoint, parameters)
    // parse throws on a body that is not JSON, but extractOpt turns a JSON shape mismatch into
    // None.
    parse(response).extractOpt[DraftContentResponse] map { _.content }
  }

  def draftContent(id: String, params: Map[String, String] = Map())(implicit apiConfig: ApiConfig): Option[DraftContent] = request(id, { id =>
    val response = HttpClient.get(Endpoints.draftContentEndpoint(id), params)
    parse(response).extractOpt[DraftContentResponse] map { _.content }
  })

  // TODO - do we need a ton of different methods for passing/not passing params?
  def draftContentBatch(ids: Traversable[(String, String)] = Map())(implicit apiConfig: ApiConfig): List[DraftContent] = request {
    // A Traversable of pairs can hold repeated keys such as Seq("id" -> "a", "id" -> "b"), which a
    // Map would collapse to one entry.
    val response = HttpClient.get(Endpoints.allDraftContentsEndpoint, ids)
    // A reply that does not match ContentsResponse yields Nil, so callers cannot tell failure from
    // an empty result.
    parse(response).extractOpt[ContentsResponse] map { _.contents } getOrElse Nil
  }

  def liveContent(id: String, params: Map[String, String] = Map())(implicit apiConfig: ApiConfig): Option[LiveContent] = request(id, { id =>
    val response = HttpClient.get(Endpoints.liveContentEndpoint(id), params)
    parse(response).extractOpt[LiveContentResponse] map { _.content }
  })

  def liveContentBatch(ids: Traversable[(String, String)] = Map())(implicit apiConfig: ApiConfig): List[LiveContent] = request {
    val response = HttpClient.get(Endpoints.allLiveContentsEndpoint, ids)
    parse(response).extractOpt[LiveContentsResponse] map { _.contents } getOrElse Nil
  }

  /**
   * Launch is a PUT, and the reply is read as live content rather than draft.
   */
  def launch(id: String)(implicit apiConfig: ApiConfig): Option[LiveContent] = request(id, { id =>
    val response = HttpClient.put(Endpoints.launchEndpoint(id))
    parse(response).extractOpt[LiveContentResponse] map { _.content }
  })

  /**
   * Delete targets the draft content URL itself, while takedown below uses its own endpoint; both
   * return the raw MetaResponse.
   */
  def delete(id: String)(implicit apiConfig: ApiConfig): Option[MetaResponse] = request(id, { id =>
    val response = HttpClient.delete(Endpoints.draftContentEndpoint(id))
    parse(response).extractOpt[MetaResponse]
  })

  def takedown(id: String)(implicit apiConfig: ApiConfig): Option[MetaResponse] = request(id, { id =>
    val response = HttpClient.delete(Endpoints.takedownEndpoint(id))
    parse(response).extractOpt[MetaResponse]
  })

  def addBlock(contentId: String, block: Block, launch: Boolean = false)(implicit apiConfig: ApiConfig): Option[Block] = request(contentId, { contentId =>
    logger.info("About to addBlock hitting URL %s".format(Endpoints.addBlockEndpoint(contentId)))
    // The block is decomposed, rendered and compacted into a JSON string sent as the "json" form
    // field, with launch sent as "true" or "false".
    val response = HttpClient.post(Endpoints.addBlockEndpoint(contentId), Map("json" -> compact(render(Extraction.decompose(block))), "launch" -> launch.toString))
    parse(response).extractOpt[BlockResponse] map { _.block }
  })

  def updateBlock(contentId: String, block: Block)(implicit apiConfig: ApiConfig): Option[Block] = request(contentId, { contentId =>
    // block.id picks the URL, and unlike addBlock no launch flag is sent.
    val response = HttpClient.post(Endpoints.updateBlockEndpoint(contentId, block.id), Map("json" -> compact(render(Extraction.decompose(block)))))
    parse(response).extractOpt[BlockResponse] map { _.block }
  })

  // TODO - do we need a ton of different methods for passing/not passing params?
  def retrieveAllContent(params: Map[String, String] = Map())(implicit apiConfig: ApiConfig): List[DraftContent] = request {
    // Builds a dispatch request directly, where <<? appends params as a query string, instead of
    // going through HttpClient.get.
    val response = HttpClient(url(Endpoints.allDraftContentsEndpoint) <<? params)
    parse(response).extractOpt[ContentsResponse].map(_.contents).getOrElse(Nil)
  }

  def retrieveAllLiveContent(params: Map[String, String] = Map())(implicit apiConfig: ApiConfig): List[LiveContent] = request {
    val response = HttpClient(url(Endpoints.allLiveContentsEndpoint) <<? params)
    parse(response).extractOpt[LiveContentsResponse].map(_.contents).getOrElse(Nil)
  }

  def retrieveAllLiveContentIds(params: Map[String, String] = Map())(implicit apiConfig: ApiConfig): List[String] = request {
    // Map ++ lets the right side win, so a caller's "idsonly" -> "false" is overwritten with
    // "true".
    val response = HttpClient(url(Endpoints.allLiveContentsEndpoint) <<? (params ++ Map("idsonly" -> "true")))
    parse(response).extractOpt[ContentIdsResponse].map(_.contentIds).getOrElse(Nil)
  }

  def retrieveAllDraftContentIds(params: Map[String, String] = Map())(implicit apiConfig: ApiConfig): List[String] = request {
    val response = HttpClient(url(Endpoints.allDraftContentsEndpoint) <<? (params ++ Map("idsonly" -> "true")))
    parse(response).extractOpt[ContentIdsResponse].map(_.contentIds).getOrElse(Nil)
  }

  /**
   * The reply carries the whole updated draft content, not the removed block.
   */
  def deleteBlock(contentId: String, block: Block)(implicit apiConfig: ApiConfig): Option[DraftContent] = request(contentId, { contentId =>
    val response = HttpClient.delete(Endpoints.deleteBlockEndpoint(contentId, block.id))
    parse(response).extractOpt[DraftContentResponse] map { _.content }
  })

  /**
   * Launching a block is a PUT, while takedownBlock below is a DELETE; both return the updated
   * draft.
   */
  def launchBlock(contentId: String, blockId: String)(implicit apiConfig: ApiConfig): Option[DraftContent] = request(contentId, { contentId =>
    val response = HttpClient.put(Endpoints.launchBlockEndpoint(contentId, blockId))
    parse(response).extractOpt[DraftContentResponse] map { _.content }
  })

  def takedownBlock(contentId: String, blockId: String)(implicit apiConfig: ApiConfig): Option[DraftContent] = request(contentId, { contentId =>
    val response = HttpClient.delete(Endpoints.takedownBlockEndpoint(contentId, blockId))
    parse(response).extractOpt[DraftContentResponse] map { _.content }
  })

}
