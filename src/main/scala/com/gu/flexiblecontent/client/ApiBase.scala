/*
 * Wraps API calls so that failures are logged and come back as None or Nil rather than exceptions,
 * and maps Joda DateTime values to and from epoch-millisecond JSON integers for lift-json. The
 * `request` overloads differ only in result shape and log text.
 */
package com.gu.flexiblecontent.client

import net.liftweb.json.{TypeInfo, Formats, MappingException, Serializer}
import net.liftweb.json.JsonAST.{JInt, JValue}
import org.joda.time.DateTime
import com.gu.management.Loggable

class ApiBase extends Loggable {

  protected def request[A](f: Unit => Option[A]): Option[A] =
    try {
      f()
    } catch {
      // The StatusCode case comes before the generic Exception case, so HTTP status failures are
      // logged as warnings, not errors.
      case dispatch.classic.StatusCode(code, _) => {
        logger.warn("API returned status code of %d - no id used" format code)
        None
      }
      case e: Exception => {
        logger.error("API returned non dispatch.StatusCode error - no id used", e)
        None
      }
    }

  protected def request[A](id: String, f: String => Option[A]): Option[A] =
    try {
      f(id)
    } catch {
      case dispatch.classic.StatusCode(code, _) => {
        logger.warn("API returned status code of %d for content retrieval of id %s" format (code, id))
        None
      }
      case e: Exception => {
        logger.error("API returned non dispatch.StatusCode error for content id %s" format id, e)
        None
      }
    }

  /**
   * Because `f` is by-name, it is evaluated inside the try, so errors raised while building the
   * list are caught too. A failure returns Nil, which looks the same as an empty result.
   */
  protected def request[A](f: => List[A]): List[A] =
    try {
      f
    } catch {
      case dispatch.classic.StatusCode(code, _) => {
        logger.warn("API returned status code of %d" format code)
        Nil
      }
      case e: Exception => {
        logger.error("API returned non dispatch.StatusCode error", e)
        Nil
      }
    }

  object DateTimeSerializer extends Serializer[DateTime] {
    private val DateTimeClass = classOf[DateTime]

    def deserialize(implicit format: Formats): PartialFunction[(TypeInfo, JValue), DateTime] = {
      // Matches only when the target class is DateTime, so other types fall through to other
      // serializers.
      case (TypeInfo(DateTimeClass, _), json) => json match {
        // JInt(1000) becomes the instant one second after the epoch, and `serialize` maps it back
        // to JInt(1000).
        case JInt(value) => new DateTime(value.longValue)
        case _ => throw new MappingException("Can't convert " + json + " to DateTime")
      }
    }

    def serialize(implicit format: Formats): PartialFunction[Any, JValue] = { case dt: DateTime => JInt(dt.getMillis) }
  }
}
