// Stand-in for Confluence's BlogPost: a blog post, posted on its creation date.
package com.atlassian.confluence.pages;

import java.util.Date;

public class BlogPost extends AbstractPage {

  public Date getPostingDate() {
    return getCreationDate();
  }
}
