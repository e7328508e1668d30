/*
 * Sends GET, POST, PUT and DELETE requests through one shared thread-safe Dispatch executor,
 * returning each response body as a string.
 */
package com.gu.flexiblecontent.client

import dispatch.classic._
import org.apache.http.conn.params.ConnRouteParams
import org.apache.http.params.HttpParams

/**
 * A simple HTTP client, based on Dispatch.
 */
object HttpClient {

  object ThreadSafeHttp extends Http with thread.Safety {
    /**
     * Allows up to 50 pooled connections, all of which may go to one host.
     */
    override def make_client = new thread.ThreadSafeHttpClient(new Http.CurrentCredentials(None), maxConnections = 50, maxConnectionsPerRoute = 50) {
      override protected def configureProxy(params: HttpParams): HttpParams = {
        // Setting null leaves no default proxy, so requests go direct.
        ConnRouteParams.setDefaultProxy(params, null)
        params
      }
    }
  }

  def get(uri: String, params: Traversable[(String, String)] = Map.empty): String = {
    // The params become a query string.
    HttpClient(url(uri) <<? params)
  }

  def post(uri: String, params: Map[String, String] = Map.empty) = {
    HttpClient(url(uri) << params)
  }

  def put(uri: String, params: Map[String, String] = Map.empty) = {
    HttpClient(url(uri) <<< params)
  }

  def delete(uri: String) = {
    HttpClient(url(uri).DELETE)
  }

  /**
   * Every verb helper ends here, sharing one connection pool.
   */
  def apply(request: Request) = ThreadSafeHttp(request.as_str)

}
