// Stand-in for SAL's UrlMode.
package com.atlassian.sal.api;

public enum UrlMode {
  CANONICAL
}
