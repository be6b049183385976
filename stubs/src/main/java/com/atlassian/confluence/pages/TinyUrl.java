// Stand-in for Confluence's TinyUrl: a short code of a page's id.
package com.atlassian.confluence.pages;

public class TinyUrl {

  private final long id;

  public TinyUrl(AbstractPage page) {
    this.id = page.getId();
  }

  /**
   * The page id in base 36; Long.parseLong(identifier, 36) gives it back.
   */
  public String getIdentifier() {
    return Long.toString(id, Character.MAX_RADIX);
  }
}
