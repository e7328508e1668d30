// Stand-in for the outside library's Loggable, which is not served: a logger on slf4j, and nothing more.
package com.gu.management

import org.slf4j.{Logger, LoggerFactory}

trait Loggable {
  lazy val logger: Logger = LoggerFactory.getLogger(getClass)
}
