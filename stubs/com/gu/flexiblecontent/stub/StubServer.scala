// Stand-in for the content API server, which can't be had here: a small in-memory server on the
// JDK's HTTP server that answers the paths Endpoints builds, computed from what it is sent.
package com.gu.flexiblecontent.stub

import java.net.{InetSocketAddress, URLDecoder}
import java.util.UUID
import scala.collection.mutable
import scala.io.Source
import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import net.liftweb.json._
import org.joda.time.DateTime
import com.gu.flexiblecontent.client.Api
import com.gu.flexiblecontent.client.model._

object StubServer {
  def start(port: Int): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/", new StubServer)
    server.start()
    server
  }

  def main(args: Array[String]) {
    val server = start(args.headOption.map(_.toInt) getOrElse 8080)
    println("Stand-in content API server at http://localhost:%d".format(server.getAddress.getPort))
  }
}

class StubServer extends HttpHandler {
  import Api.formats

  private val contents = mutable.LinkedHashMap[String, DraftContent]()

  private case class NotFound(what: String) extends Exception(what)

  private def content(id: String) = contents.getOrElse(id, throw NotFound("content " + id))

  private def live(id: String) = {
    val c = content(id)
    if (c.status != publishedStatus) throw NotFound("live content " + id)
    LiveContent(c.liveBlocks, c.id, c.status, c.lastModified)
  }

  private def block(blocks: List[Block], id: String) = blocks.find(_.id == id) getOrElse { throw NotFound("block " + id) }

  private def save(c: DraftContent) = {
    contents(c.id) = c.copy(lastModified = new DateTime)
    contents(c.id)
  }

  private def formBlock(form: List[(String, String)]) =
    Block(parse(form.toMap.apply("json")).extract[JsonAdaptorBlock])

  private def listing[A](form: List[(String, String)], all: List[String], item: String => A, wrap: List[A] => AnyRef): AnyRef = {
    val ids = form collect { case ("id", id) if all contains id => id }
    val picked = if (form exists (_._1 == "id")) ids else all
    if (form contains ("idsonly" -> "true")) ContentIdsResponse(picked) else wrap(picked map item)
  }

  private def answer(method: String, path: List[String], form: List[(String, String)]): AnyRef = (method, path) match {
    case ("POST", List("preview")) =>
      val id = form.toMap.getOrElse("id", UUID.randomUUID.toString)
      DraftContentResponse(save(DraftContent(Nil, Nil, id, unpublishedStatus)))
    case ("GET", List("preview")) =>
      listing(form, contents.keys.toList, content, ContentsResponse)
    case ("GET", List("preview", id)) => DraftContentResponse(content(id))
    case ("DELETE", List("preview", id)) =>
      contents -= content(id).id
      MetaResponse("deleted")
    case ("GET", List("live")) =>
      listing(form, contents.values.filter(_.status == publishedStatus).map(_.id).toList, live, LiveContentsResponse)
    case ("GET", List("live", id)) => LiveContentResponse(live(id))
    case ("PUT", List("live", id)) =>
      val c = content(id)
      save(c.copy(liveBlocks = c.draftBlocks, status = publishedStatus))
      LiveContentResponse(live(id))
    case ("DELETE", List("live", id)) =>
      MetaResponse(save(content(id).copy(status = takendownStatus)).status)
    case ("POST", List("preview", cid, "block")) =>
      val c = content(cid)
      val b = formBlock(form).copy(id = UUID.randomUUID.toString)
      val launch = form contains ("launch" -> "true")
      save(c.copy(draftBlocks = c.draftBlocks :+ b, liveBlocks = if (launch) c.liveBlocks :+ b else c.liveBlocks))
      BlockResponse(b)
    case ("POST", List("preview", cid, "block", bid)) =>
      val c = content(cid)
      val b = formBlock(form).copy(id = block(c.draftBlocks, bid).id)
      save(c.copy(draftBlocks = c.draftBlocks map { old => if (old.id == bid) b else old }))
      BlockResponse(b)
    case ("DELETE", List("preview", cid, "block", bid)) =>
      val c = content(cid)
      DraftContentResponse(save(c.copy(draftBlocks = c.draftBlocks diff List(block(c.draftBlocks, bid)))))
    case ("PUT", List("live", cid, "block", bid)) =>
      val c = content(cid)
      val b = block(c.draftBlocks, bid)
      DraftContentResponse(save(c.copy(liveBlocks = c.liveBlocks.filterNot(_.id == bid) :+ b)))
    case ("DELETE", List("live", cid, "block", bid)) =>
      val c = content(cid)
      DraftContentResponse(save(c.copy(liveBlocks = c.liveBlocks diff List(block(c.liveBlocks, bid)))))
    case _ => throw NotFound(method + " /" + path.mkString("/"))
  }

  private def decodeForm(text: String) = text.split("&").toList filter (_.nonEmpty) map { pair =>
    val (key, value) = pair.span(_ != '=')
    (URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value.drop(1), "UTF-8"))
  }

  def handle(exchange: HttpExchange): Unit = synchronized {
    val path = exchange.getRequestURI.getPath.split("/").toList.filter(_.nonEmpty)
    val form = decodeForm(Option(exchange.getRequestURI.getRawQuery) getOrElse "") ++
      decodeForm(Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString)
    val (code, body) = try {
      (200, compact(render(Extraction.decompose(answer(exchange.getRequestMethod, path, form)))))
    } catch {
      case NotFound(what) => (404, "Not found: " + what)
    }
    val bytes = body.getBytes("UTF-8")
    exchange.getResponseHeaders.set("Content-Type", if (code == 200) "application/json; charset=UTF-8" else "text/plain; charset=UTF-8")
    exchange.sendResponseHeaders(code, bytes.length)
    exchange.getResponseBody.write(bytes)
    exchange.close()
  }
}
