// Stand-in for Confluence's PageManager: pages and blog posts of all versions, in memory.
package com.atlassian.confluence.pages;

import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PageManager {

  private final Map<Long, AbstractPage> byId = new LinkedHashMap<>();

  public void add(AbstractPage page) {
    byId.put(page.getId(), page);
  }

  /** Any version, or null. */
  public AbstractPage getAbstractPage(long id) {
    return byId.get(id);
  }

  /** The current, not deleted, not draft pages and blog posts. */
  public Stream<AbstractPage> getCurrentContent() {
    return byId.values().stream().filter(p -> p.isLatestVersion() && !p.isDeleted() && !p.isDraft());
  }

  public Page getPage(String spaceKey, String title) {
    return (Page) getCurrentContent()
        .filter(p -> p instanceof Page && Objects.equals(p.getSpaceKey(), spaceKey) && Objects.equals(p.getTitle(), title))
        .findFirst().orElse(null);
  }

  /**
   * The blog post with that title posted on the calendar's day, in the calendar's time zone.
   */
  public BlogPost getBlogPost(String spaceKey, String title, Calendar day) {
    return getBlogPosts(spaceKey).stream()
        .filter(post -> Objects.equals(post.getTitle(), title) && isSameDay(post, day))
        .findFirst().orElse(null);
  }

  private static boolean isSameDay(BlogPost post, Calendar day) {
    Calendar posted = (Calendar) day.clone();
    posted.setTime(post.getPostingDate());
    return posted.get(Calendar.YEAR) == day.get(Calendar.YEAR) && posted.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
  }

  /** The version with that number of the page's current version, or null. */
  public AbstractPage getPageByVersion(AbstractPage page, int version) {
    return byId.values().stream()
        .filter(p -> p.getLatestVersion() == page.getLatestVersion() && p.getVersion() == version)
        .findFirst().orElse(null);
  }

  public BlogPost findPreviousBlogPost(BlogPost post) {
    List<BlogPost> posts = getBlogPosts(post.getSpaceKey());
    int index = posts.indexOf(post.getLatestVersion());
    return index > 0 ? posts.get(index - 1) : null;
  }

  public BlogPost findNextBlogPost(BlogPost post) {
    List<BlogPost> posts = getBlogPosts(post.getSpaceKey());
    int index = posts.indexOf(post.getLatestVersion());
    return index >= 0 && index < posts.size() - 1 ? posts.get(index + 1) : null;
  }

  /** The space's blog posts by posting date. */
  private List<BlogPost> getBlogPosts(String spaceKey) {
    return getCurrentContent()
        .filter(p -> p instanceof BlogPost && Objects.equals(p.getSpaceKey(), spaceKey))
        .map(BlogPost.class::cast)
        .sorted(Comparator.comparing(BlogPost::getPostingDate))
        .collect(Collectors.toList());
  }
}
