// Stand-in for Confluence's StaticHttpContext: the request that the host bound to the current thread.
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public class StaticHttpContext {

  private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

  /** Binds the request to the current thread; null unbinds it. */
  public static void setRequest(HttpServletRequest request) {
    REQUEST.set(request);
  }

  /** The bound request, or null outside a request. */
  public HttpServletRequest getRequest() {
    return REQUEST.get();
  }
}
