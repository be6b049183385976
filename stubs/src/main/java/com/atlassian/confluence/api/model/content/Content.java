// Stand-in for Confluence's REST model Content: a found piece of content.
package com.atlassian.confluence.api.model.content;

public class Content {

  private final long id;

  public Content(long id) {
    this.id = id;
  }
}
