package com.gu.flexiblecontent.example

import com.gu.flexiblecontent.client.{Api, ApiConfig}
import com.gu.flexiblecontent.client.model.Block

/**
 * Creates a content, adds a text block, launches the content, reads it live and prints it.
 * Takes the server's URI (http://localhost:8080 when none is given).
 */
object Example {
  def main(args: Array[String]) {
    implicit val config = ApiConfig(args.headOption getOrElse "http://localhost:8080")
    val live = for {
      content <- Api.create()
      _ <- Api.addBlock(content.id, Block().addTextElement("Hello, flexible content"))
      _ <- Api.launch(content.id)
      live <- Api.liveContent(content.id)
    } yield live
    live match {
      case Some(content) =>
        println("Live content %s, status %s, %d block(s)".format(content.id, content.status, content.blocks.size))
        for (block <- content.blocks) println("  block %s: %s (created %s, last modified %s)".format(
          block.id, block.elements.flatMap(_.fields.get("text")).mkString(" "), block.formattedDateCreated, block.formattedLastModified))
      case None => println("The server at %s gave no live content: see the log above".format(config.uri))
    }
  }
}
