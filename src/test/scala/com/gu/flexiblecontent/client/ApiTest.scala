/*
 * Runs the client Api against an in-process stub server that is started once and shared by every
 * test through an implicit ApiConfig. Most tests build their own content through contentWith and
 * check only the ids they made, so contents left in the shared store by other tests don't upset
 * them. The checks cover creating, reading, launching, taking down and deleting contents and
 * blocks, the batch and id listings, failures that come back as None or Nil, and the date helpers.
 */
package com.gu.flexiblecontent.client

import java.net.ServerSocket
import org.junit.Test
import org.junit.Assert._
import org.joda.time.{DateTime, DateTimeZone}
import net.liftweb.json._
import com.gu.flexiblecontent.client.model._
import com.gu.flexiblecontent.stub.StubServer

/**
 * JUnit makes a new ApiTest instance for each test, so the server and config live in this
 * companion object and are set up once for the class.
 */
object ApiTest {
  /**
   * Port 0 lets the OS pick a free port, and the port actually bound is read back from the
   * server's address.
   */
  val server = StubServer.start(0)
  /**
   * Api methods take this config implicitly, and the failure test passes other configs explicitly
   * in its place.
   */
  implicit val config = ApiConfig("http://localhost:%d".format(server.getAddress.getPort))
}

class ApiTest {
  import ApiTest.config

  /** A new content with a draft block for each text, in that order. */
  private def contentWith(texts: String*): (String, List[Block]) = {
    // Option.get makes any failed call throw, so a broken setup fails the test at once. The blocks
    // kept are the ones the server sends back, so they carry the ids it assigned, in the order of
    // texts.
    val id = Api.create().get.id
    (id, texts.toList map { text => Api.addBlock(id, Block().addTextElement(text)).get })
  }

  /**
   * Takes the text field of each block's first element, which for blocks made by contentWith is
   * their one text element. A block with no elements makes head throw.
   */
  private def texts(blocks: List[Block]) = blocks map (_.elements.head.fields("text"))

  @Test def createUsesTheGivenIdOrAFreshOne() {
    val named = Api.create(Some("named-" + System.nanoTime)).get
    assertTrue(named.id startsWith "named-")
    // A new content starts unpublished, with no draft blocks.
    assertEquals((unpublishedStatus, Nil), (named.status, named.draftBlocks))
    val fresh = Api.create().get
    assertFalse(Set(emptyId, named.id) contains fresh.id)
  }

  @Test def draftContentReadsTheDraftBlocks() {
    val (id, _) = contentWith("one", "two")
    val content = Api.draftContent(id).get
    assertEquals((id, List("one", "two"), Nil), (content.id, texts(content.draftBlocks), content.liveBlocks))
  }

  @Test def draftContentBatchReadsTheContentsAskedFor() {
    val (a, _) = contentWith("a")
    val (b, _) = contentWith("b")
    // The content c is made but not asked for, so the batch must leave it out and keep a before b.
    contentWith("c")
    val batch = Api.draftContentBatch(List("id" -> a, "id" -> b))
    assertEquals(List((a, List("a")), (b, List("b"))), batch map { c => (c.id, texts(c.draftBlocks)) })
  }

  @Test def launchPublishesTheDraftBlocks() {
    val (id, _) = contentWith("x")
    val live = Api.launch(id).get
    assertEquals((id, publishedStatus, List("x")), (live.id, live.status, texts(live.blocks)))
  }

  @Test def liveContentReadsTheLiveBlocksOnly() {
    val (id, _) = contentWith("live")
    Api.launch(id)
    Api.addBlock(id, Block().addTextElement("draft"))
    // The block added after launch stays in the draft only.
    assertEquals(List("live"), texts(Api.liveContent(id).get.blocks))
  }

  @Test def liveContentBatchReadsTheLaunchedContentsAskedFor() {
    val (a, _) = contentWith("a")
    val (b, _) = contentWith("b")
    // b is asked for but never launched, so only a may come back.
    Api.launch(a)
    assertEquals(List((a, List("a"))), Api.liveContentBatch(List("id" -> a, "id" -> b)) map { c => (c.id, texts(c.blocks)) })
  }

  @Test def deleteRemovesTheContent() {
    val (id, _) = contentWith("x")
    assertEquals(Some(MetaResponse("deleted")), Api.delete(id))
    assertEquals(None, Api.draftContent(id))
  }

  @Test def takedownEndsTheLiveContent() {
    val (id, _) = contentWith("x")
    Api.launch(id)
    assertEquals(Some(MetaResponse(takendownStatus)), Api.takedown(id))
    assertEquals(None, Api.liveContent(id))
    // After takedown the content is still readable as a draft, now carrying the takendown status.
    assertEquals(takendownStatus, Api.draftContent(id).get.status)
  }

  @Test def addBlockAddsToTheDraftAndToLiveWhenLaunched() {
    // The pattern throws a MatchError unless exactly one block comes back.
    val (id, List(draft)) = contentWith("draft")
    val launched = Api.addBlock(id, Block().addTextElement("launched"), launch = true).get
    assertEquals(List("launched"), texts(List(launched)))
    val content = Api.draftContent(id).get
    // The draft holds both blocks in the order added, while only the block added with launch =
    // true is live.
    assertEquals(List(draft.id, launched.id), content.draftBlocks.map(_.id))
    assertEquals(List(launched.id), content.liveBlocks.map(_.id))
  }

  @Test def updateBlockReplacesTheBlock() {
    val (id, List(old, _)) = contentWith("old", "other")
    // copy keeps the old block's id, so the update replaces that block in place, ahead of "other".
    val updated = Api.updateBlock(id, old.copy(elements = List(TextElement("new")))).get
    assertEquals((old.id, List("new")), (updated.id, texts(List(updated))))
    assertEquals(List("new", "other"), texts(Api.draftContent(id).get.draftBlocks))
  }

  @Test def retrieveAllContentListsEveryContent() {
    val (id, _) = contentWith("x")
    // collect keeps only this test's content, and exactly one match must carry its text.
    assertEquals(List(List("x")), Api.retrieveAllContent() collect { case c if c.id == id => texts(c.draftBlocks) })
  }

  @Test def retrieveAllLiveContentListsTheLaunchedContents() {
    val (launched, _) = contentWith("x")
    val (draft, _) = contentWith("y")
    Api.launch(launched)
    val ids = Api.retrieveAllLiveContent().map(_.id)
    assertTrue(ids contains launched)
    assertFalse(ids contains draft)
  }

  // The id listings ask for ids only even when the caller's params say otherwise.
  @Test def retrieveAllLiveContentIdsListsTheLaunchedIds() {
    val (launched, _) = contentWith("x")
    val (draft, _) = contentWith("y")
    Api.launch(launched)
    // Passing idsonly=false checks that the caller's params are overridden.
    val ids = Api.retrieveAllLiveContentIds(Map("idsonly" -> "false"))
    assertTrue(ids contains launched)
    assertFalse(ids contains draft)
  }

  @Test def retrieveAllDraftContentIdsListsEveryId() {
    val (a, _) = contentWith("x")
    val (b, _) = contentWith("y")
    // containsSlice needs a and b to be listed next to each other in creation order, which holds
    // because they are made back to back.
    assertTrue(Api.retrieveAllDraftContentIds(Map("idsonly" -> "false")) containsSlice List(a, b))
  }

  @Test def deleteBlockRemovesTheDraftBlock() {
    val (id, List(a, _)) = contentWith("a", "b")
    // deleteBlock takes the whole Block, while launchBlock and takedownBlock take only its id.
    assertEquals(List("b"), texts(Api.deleteBlock(id, a).get.draftBlocks))
  }

  @Test def launchBlockPutsTheDraftBlockLive() {
    val (id, List(_, b)) = contentWith("a", "b")
    assertEquals(List("b"), texts(Api.launchBlock(id, b.id).get.liveBlocks))
  }

  @Test def takedownBlockRemovesTheLiveBlockOnly() {
    val (id, List(a, _)) = contentWith("a", "b")
    Api.launch(id)
    val content = Api.takedownBlock(id, a.id).get
    // After launching both blocks, taking a down leaves it in the draft and removes it from the
    // live list only.
    assertEquals((List("a", "b"), List("b")), (texts(content.draftBlocks), texts(content.liveBlocks)))
  }

  @Test def failuresGiveNoneOrNil() {
    val (id, _) = contentWith("x")
    // Four failures are checked in turn: an unknown content, an unknown block, a base URI whose
    // paths the server doesn't answer, and a port with no listener.
    assertEquals(None, Api.draftContent("no-such-content"))
    assertEquals(None, Api.deleteBlock(id, Block(id = "no-such-block")))
    val nowhere = ApiConfig(config.uri + "/nowhere")
    assertEquals(None, Api.create()(nowhere))
    assertEquals(Nil, Api.retrieveAllContent()(nowhere))
    // The socket is bound to a free port and closed at once, so the port is very likely to refuse
    // the connection.
    val closed = new ServerSocket(0)
    closed.close()
    assertEquals(None, Api.liveContent(id)(ApiConfig("http://localhost:%d".format(closed.getLocalPort))))
  }

  @Test def dateTimeSerializerReadsEpochMillisOnly() {
    // extract needs implicit formats, and Api.formats carries the DateTime serializer under test.
    implicit val formats = Api.formats
    // The JSON number 1500 reads as the instant 1500 ms after the epoch.
    assertEquals(new DateTime(1500), (parse("""{"t": 1500}""") \ "t").extract[DateTime])
    try {
      JString("2026-07-01").extract[DateTime]
      fail("a string was read as a date")
    } catch {
      // Only a MappingException counts as the expected refusal of a string date. Any other
      // exception fails the test.
      case _: MappingException =>
    }
  }

  @Test def addTextElementPutsTheNewElementFirst() {
    // Adding "first" and then "second" gives [second, first], so each new element is put at the
    // head.
    assertEquals(List(TextElement("second"), TextElement("first")), Block().addTextElement("first").addTextElement("second").elements)
  }

  @Test def formatTimeShowsLondonTime() {
    // An instant at 13:05 UTC in summer falls under British Summer Time, one hour ahead, so it
    // shows as 14:05 (BST).
    assertEquals("14:05 (BST)", formatTime(new DateTime(2026, 7, 1, 13, 5, DateTimeZone.UTC)))
  }
}
