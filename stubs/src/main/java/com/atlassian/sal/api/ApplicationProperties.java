// Stand-in for SAL's ApplicationProperties: the base URL setting.
package com.atlassian.sal.api;

public class ApplicationProperties {

  private final String baseUrl;

  public ApplicationProperties(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String getBaseUrl(UrlMode urlMode) {
    return baseUrl;
  }
}
