/*
 * Wraps one Confluence blog post as repository content, in the mode chosen by its static factory
 * methods. `latest` renders the current version untransformed. `lastPublished` renders a published
 * version together with its attachment versions. `notPublishedPage` and `pageNotFound` carry an
 * error message instead. Blog posts have no hierarchy, so children, parent and ancestors are
 * empty. Previous and next are found from the latest version and wrapped through the repository,
 * so neighbours get the same published-only handling. `pageManager` is injected after
 * construction, so navigation works only on instances that the repository has autowired.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

class ComalaWorkflowsRepositoryBlogPost extends AbstractComalaWorkflowsRepositoryAbstractPage {

  /**
   * The `%s` in each message is filled with the blog post title by the factory methods.
   */
  private static final String NOT_PUBLISHED_ERROR =
      "There is no published version of the blogpost \"%s\" available for display.";
  private static final String BLOGPOST_NOT_FOUND_ERROR =
      "There is no blogpost \"%s\" in the desired publishing state available for display.";

  /**
   * `blogPost` is the version handed to the base class for rendering and may be older than the
   * latest; `latestVersionOfBlogPost` anchors navigation.
   */
  private final BlogPost blogPost;
  private final BlogPost latestVersionOfBlogPost;

  @Autowired
  private PageManager pageManager;

  /**
   * Private so that every instance comes from a factory method; the flags, the attachment map and
   * the error message go to the base class.
   */
  private ComalaWorkflowsRepositoryBlogPost(ComalaWorkflowsRepository repository,
                                            BlogPost blogPost,
                                            boolean transformToPublished,
                                            boolean showWorkflowPageSections,
                                            Map<String, Integer> attachmentVersions,
                                            String exportErrorMessage) {
    super(repository, transformToPublished, showWorkflowPageSections, attachmentVersions, exportErrorMessage);

    this.blogPost = blogPost;
    this.latestVersionOfBlogPost = ConfluenceUtil.getLatestVersion(blogPost);
  }

  /**
   * Rejects a version that is not the latest with `IllegalArgumentException`; a null argument
   * causes `NullPointerException`.
   */
  static ComalaWorkflowsRepositoryBlogPost latest(ComalaWorkflowsRepository repository, BlogPost blogPost, boolean showWorkflowPageSections) {
    Validate.notNull(repository);
    Validate.notNull(blogPost);
    Validate.isTrue(blogPost.isLatestVersion());
    return new ComalaWorkflowsRepositoryBlogPost(repository, blogPost, false, showWorkflowPageSections, Collections.emptyMap(), null);
  }

  /**
   * Does not check for the latest version, because the last published version may be an older one.
   */
  static ComalaWorkflowsRepositoryBlogPost lastPublished(ComalaWorkflowsRepository repository,
                                                         BlogPost blogPost,
                                                         boolean showWorkflowPageSections,
                                                         Map<String, Integer> attachmentVersions) {
    Validate.notNull(repository);
    Validate.notNull(blogPost);
    Validate.notNull(attachmentVersions);
    return new ComalaWorkflowsRepositoryBlogPost(repository, blogPost, true, showWorkflowPageSections, attachmentVersions, null);
  }

  /**
   * Passes null for the attachment map, where the other factories pass a map.
   */
  static ComalaWorkflowsRepositoryBlogPost notPublishedPage(ComalaWorkflowsRepository repository, BlogPost blogPost) {
    Validate.notNull(blogPost);
    Validate.notNull(repository);
    return new ComalaWorkflowsRepositoryBlogPost(repository, blogPost, false, false, null,
        String.format(NOT_PUBLISHED_ERROR, blogPost.getTitle()));
  }

  static ComalaWorkflowsRepositoryBlogPost pageNotFound(ComalaWorkflowsRepository repository, BlogPost blogPost) {
    Validate.notNull(repository);
    return new ComalaWorkflowsRepositoryBlogPost(repository, blogPost, false, false, Collections.emptyMap(),
        String.format(BLOGPOST_NOT_FOUND_ERROR, blogPost.getTitle()));
  }

  @Override
  AbstractPage getAbstractPage() {
    return blogPost;
  }

  @Override
  AbstractPage getLatestVersionOfAbstractPage() {
    return latestVersionOfBlogPost;
  }

  @Override
  public Type getType() {
    return Type.BLOG_POST;
  }

  @Override
  public boolean isHomePage() {
    return false;
  }

  @Override
  public Content getPrevious() {
    // Navigation uses the latest version, so neighbours are the same whichever version is being
    // rendered.
    BlogPost previous = pageManager.findPreviousBlogPost(latestVersionOfBlogPost);
    return previous != null ? repository.createContent(previous) : null;
  }

  @Override
  public Content getNext() {
    BlogPost next = pageManager.findNextBlogPost(latestVersionOfBlogPost);
    return next != null ? repository.createContent(next) : null;
  }

  @Override
  public List<? extends Content> getChildren() {
    return Collections.emptyList();
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public Content getParent() {
    return null;
  }

  @Override
  public List<? extends Content> getAncestors() {
    return Collections.emptyList();
  }

}
