/*
 * Serves the content of one Confluence space as a repository that is aware of workflow states.
 * When the published-only flag is set, each page or blog post resolves to the version tied to its
 * last published workflow state; otherwise it resolves to the latest version. Lookups by id,
 * title, posting date, link and label all pass through the `createContent` overloads. These pick a
 * factory method on the page or blog post wrapper, then autowire and initialize the new wrapper
 * through the bean factory. The instance must itself be autowired and initialized before use,
 * because `initialize` builds the link resolver that the link lookups need.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.PartialList;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.comalatech.workflow.model.AttachmentVersion;
import com.comalatech.workflow.model.State;
import com.k15t.scroll.repository.confluence.ConfluenceSpaceDescription;
import com.k15t.scroll.repository.confluence.search.SearchUtil;
import com.k15t.scroll.repository.confluence.search.SiteSearchFactory;
import com.k15t.scroll.repository.confluence.transform.ConfluenceLinkResolver;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.security.Principal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Also acts as the reference resolver, so links found in rendered content resolve against this
 * same space and the same version rules.
 */
public class ComalaWorkflowsRepository implements Repository, ReferenceResolver {

  @Autowired
  private ApplicationProperties applicationProperties;

  @Autowired
  private AttachmentManager attachmentManager;

  @Autowired
  private AutowireCapableBeanFactory autowireCapableBeanFactory;

  @Autowired
  private AutowireCapableBeanFactory beanFactory;

  @Autowired
  private ComalaWorkflowsHelper workflowsHelper;

  @Autowired
  private ComalaWorkflowsRepositoryPermissionHelper permissionHelper;

  @Autowired
  private LabelManager labelManager;

  @Autowired
  private PageManager pageManager;

  @Autowired
  private SearchManager searchManager;

  @Autowired
  private SpaceManager spaceManager;

  @Autowired
  private SiteSearchFactory siteSearchFactory;

  /**
   * Holds the configuration map given at creation; `getProperties` returns it unchanged and
   * `toString` prints it.
   */
  private final Map<String, Object> properties;

  private final Space space;

  /**
   * When true, `createContent` serves the last published version, or a placeholder carrying an
   * error message; when false, it serves the latest version.
   */
  private final boolean isComalaWorkflowsPublishedOnly;

  /**
   * Forwarded only to the `latest` and `lastPublished` wrappers; the not-published and not-found
   * wrappers always get false.
   */
  private final boolean showWorkflowPageSections;

  /**
   * Stays null until `initialize` runs, so `getContentForLink` and `getAttachmentForLink` depend
   * on that call.
   */
  private ConfluenceLinkResolver linkResolver;

  /**
   * Package-private so that the factory creates it and then injects it; `space` and `properties`
   * must be non-null or a `NullPointerException` is thrown here.
   */
  ComalaWorkflowsRepository(Space space,
                            boolean isComalaWorkflowsPublishedOnly,
                            boolean showWorkflowPageSections,
                            Map<String, Object> properties) {
    Objects.requireNonNull(space, "Space required to create repository.");
    Objects.requireNonNull(properties, "Properties required to create repository.");

    this.space = space;
    this.properties = properties;

    this.isComalaWorkflowsPublishedOnly = isComalaWorkflowsPublishedOnly;
    this.showWorkflowPageSections = showWorkflowPageSections;
  }

  /**
   * Runs during `initializeBean`, after field injection, so all four managers passed to the
   * resolver are already set.
   */
  @PostConstruct
  public void initialize() {
    this.linkResolver = new ConfluenceLinkResolver(spaceManager, pageManager, attachmentManager, applicationProperties);
  }

  Space getSpace() {
    return space;
  }

  /**
   * Goes through `getContent` rather than wrapping directly, so the deleted, draft and space
   * checks apply to the home page as well.
   */
  @Override
  public Content getHomePage() {
    Page homePage = space.getHomePage();
    if (homePage != null) {
      return getContent(homePage.getIdAsString());
    } else {
      return null;
    }
  }

  @Override
  public Content getContent(String id) {
    // An id that is not a number, such as "abc", becomes -1 and is then looked up like any other
    // id.
    long numericId = NumberUtils.toLong(id, -1L);

    // The space description is matched by its own id and served as content before any page lookup
    // is made.
    SpaceDescription spaceDescription = space.getDescription();
    if (spaceDescription != null && numericId == spaceDescription.getId()) {
      return createContent(spaceDescription);
    }

    AbstractPage abstractPage = pageManager.getAbstractPage(numericId);
    // Only live, non-draft content that belongs to this space is served; any other `AbstractPage`
    // subtype yields null.
    if (abstractPage != null && !abstractPage.isDeleted() && !abstractPage.isDraft() && ConfluenceUtil.isInSpace(abstractPage, space)) {
      if (abstractPage instanceof Page) {
        return createContent((Page) abstractPage);
      } else if (abstractPage instanceof BlogPost) {
        return createContent((BlogPost) abstractPage);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public Content getPage(String linkTitle) {
    Page page = pageManager.getPage(space.getKey(), linkTitle);
    return page != null ? createContent(page) : null;
  }

  @Override
  public Content getBlogPost(String linkTitle, LocalDate postingDate) {
    // The date becomes a `Calendar` set to 12:00 UTC of that day, so a zone shift of less than
    // twelve hours still lands on the same calendar day.
    Calendar postingDateCal = GregorianCalendar.from(
        postingDate.atStartOfDay(ZoneOffset.UTC)
            .plusHours(12)); // noon UTC of the posting date
    BlogPost blogPost = pageManager.getBlogPost(space.getKey(), linkTitle, postingDateCal);
    return blogPost != null ? createContent(blogPost) : null;
  }

  @Override
  public String getKey() {
    return space.getKey();
  }

  @Override
  public String getName() {
    return space.getName();
  }

  @Override
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public SearchResults search(SearchRequest searchRequest) throws SearchException {
    // An `IllegalArgumentException` from the conversion and an `InvalidSearchException` from the
    // search are both rethrown as `SearchException`. `this` is passed so that hits map back to
    // content of this repository.
    try {
      ISearch search = SearchUtil.convertToConfluenceSearch(searchRequest, spaceManager, siteSearchFactory);
      com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults = searchManager.search(search);
      return SearchUtil.transformToRuntimeSearchResults(autowireCapableBeanFactory, searchRequest, this, confluenceSearchResults);
    } catch (IllegalArgumentException | InvalidSearchException e) {
      throw new SearchException(e);
    }
  }

  @Override
  public boolean hasPermission(Principal user, ContentPermission contentPermission) {
    // Passes `this` so the helper can check the permission against this repository's space.
    return permissionHelper.hasPermission(this, user, contentPermission);
  }

  @Override
  public Content getContentForLink(String link) {
    Content content = null;

    // A link that resolves to content outside this space, or to a type other than page or blog
    // post, yields null.
    AbstractPage confluenceContent = linkResolver.getAbstractPageForLink(link);
    if (confluenceContent != null && ConfluenceUtil.isInSpace(confluenceContent, space)) {
      if (confluenceContent instanceof Page) {
        content = createContent((Page) confluenceContent);
      } else if (confluenceContent instanceof BlogPost) {
        content = createContent((BlogPost) confluenceContent);
      }
    }

    return content;
  }

  @Override
  public Attachment getAttachmentForLink(String link) {
    Attachment attachment = null;

    // The container is wrapped first, so the attachment is taken from the wrapper and follows the
    // same version choice as its page, for example the attachment version recorded in the last
    // published state.
    com.atlassian.confluence.pages.Attachment confluenceAttachment = linkResolver.getAttachmentForLink(link);
    if (confluenceAttachment != null && ConfluenceUtil.isInSpace(confluenceAttachment, space)) {
      ContentEntityObject content = confluenceAttachment.getContainer();
      if (content instanceof Page) {
        ComalaWorkflowsRepositoryPage page = createContent((Page) content);
        if (page != null) {
          attachment = page.getAttachment(confluenceAttachment);
        }
      } else if (content instanceof BlogPost) {
        ComalaWorkflowsRepositoryBlogPost blogPost = createContent((BlogPost) content);
        if (blogPost != null) {
          attachment = blogPost.getAttachment(confluenceAttachment);
        }
      }
    }

    return attachment;
  }

  @Override
  public List<String> getAllContentLabels() {
    // `isInstance` drops entries that are not labels, and nulls too, before the cast.
    return labelManager.getLabelsInSpace(space.getKey())
        .stream()
        .filter(Label.class::isInstance)
        .map(Label.class::cast)
        .map(Label::getName)
        .collect(Collectors.toList());
  }

  @Override
  public List<String> getLabels() {
    // Same mapping as `getAllContentLabels`, but the source is the space's team labels.
    return labelManager.getTeamLabelsForSpace(space.getKey())
        .stream()
        .filter(Label.class::isInstance)
        .map(Label.class::cast)
        .map(Label::getName)
        .collect(Collectors.toList());
  }

  @Override
  public List<Content> getContentByLabel(String labelName) {
    Label label = labelManager.getLabel(labelName, Namespace.GLOBAL);
    // The range from 0 to `Integer.MAX_VALUE` fetches every match in one call. Only labels in the
    // global namespace are looked up.
    PartialList<ContentEntityObject> confluenceContents = labelManager.getContentInSpaceForLabel(0, Integer.MAX_VALUE, space.getKey(), label);

    // Each hit is re-resolved through `getContent`, so deleted items, drafts and other types come
    // back as null and are then filtered out.
    return confluenceContents.getList()
        .stream()
        .map(item -> getContent(item.getIdAsString()))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("key", getKey())
        .append("name", getName())
        .append("properties", properties)
        .toString();
  }

  /**
   * Outcomes: flag off gives the latest version. Flag on with a published state and a page for
   * that state gives that version, with attachment versions. Flag on with no states or no
   * published state gives the not-published placeholder. Flag on with a published state but no
   * page for it keeps the not-found placeholder.
   */
  ComalaWorkflowsRepositoryPage createContent(Page page) {
    // Workflow states are read from the latest version, even when an older version was passed in.
    Page latest = ConfluenceUtil.getLatestVersion(page);
    List<? extends State> states = workflowsHelper.getStates(latest);

    ComalaWorkflowsRepositoryPage content = ComalaWorkflowsRepositoryPage.pageNotFound(this, latest);
    if (isComalaWorkflowsPublishedOnly) {
      if (!states.isEmpty() && workflowsHelper.findLastPublishedState(states) != null) {
        State lastPublishedState = workflowsHelper.findLastPublishedState(states);
        Page lastPublished = workflowsHelper.getPageByState(latest, lastPublishedState);

        if (lastPublishedState != null && lastPublished != null) {
          Map<String, Integer> attachmentVersions = getAttachmentVersions(lastPublishedState);
          content =
              ComalaWorkflowsRepositoryPage.lastPublished(this, lastPublished, showWorkflowPageSections, attachmentVersions);
        }
      } else {
        content = ComalaWorkflowsRepositoryPage.notPublishedPage(this, page);
      }
    } else {
      content = ComalaWorkflowsRepositoryPage.latest(this, latest, showWorkflowPageSections);
    }

    // Wrappers are built with `new`, so their `@Autowired` fields, such as the blog post's
    // `PageManager`, are set only here. The simple class name is used as the bean name.
    beanFactory.autowireBean(content);
    beanFactory.initializeBean(content, content.getClass().getSimpleName());
    return content;
  }

  /**
   * Follows the same decision table as the `Page` overload, but uses the blog post wrapper and
   * `getBlogPostByState`.
   */
  ComalaWorkflowsRepositoryBlogPost createContent(BlogPost blogPost) {
    BlogPost latest = ConfluenceUtil.getLatestVersion(blogPost);
    List<? extends State> states = workflowsHelper.getStates(latest);

    ComalaWorkflowsRepositoryBlogPost content = ComalaWorkflowsRepositoryBlogPost.pageNotFound(this, latest);
    if (isComalaWorkflowsPublishedOnly) {
      if (!states.isEmpty() && workflowsHelper.findLastPublishedState(states) != null) {
        State lastPublishedState = workflowsHelper.findLastPublishedState(states);
        BlogPost lastPublished = workflowsHelper.getBlogPostByState(latest, lastPublishedState);

        if (lastPublishedState != null && lastPublished != null) {
          Map<String, Integer> attachmentVersions = getAttachmentVersions(lastPublishedState);
          content =
              ComalaWorkflowsRepositoryBlogPost.lastPublished(this, lastPublished, showWorkflowPageSections, attachmentVersions);
        }
      } else {
        content = ComalaWorkflowsRepositoryBlogPost.notPublishedPage(this, blogPost);
      }
    } else {
      content = ComalaWorkflowsRepositoryBlogPost.latest(this, latest, showWorkflowPageSections);
    }

    beanFactory.autowireBean(content);
    beanFactory.initializeBean(content, content.getClass().getSimpleName());
    return content;
  }

  /**
   * Wraps the space description and injects it the same way as the page wrappers.
   */
  private ConfluenceSpaceDescription createContent(SpaceDescription spaceDescription) {
    ConfluenceSpaceDescription content = new ConfluenceSpaceDescription(spaceDescription, this);
    beanFactory.autowireBean(content);
    beanFactory.initializeBean(content, content.getClass().getSimpleName());
    return content;
  }

  /**
   * Maps attachment id to the version recorded in the state, for example ids A at version 2 and B
   * at version 5 become {A=2, B=5}. A repeated id makes `Collectors.toMap` throw
   * `IllegalStateException`.
   */
  private Map<String, Integer> getAttachmentVersions(State state) {
    return state.getAttachmentVersions()
        .stream()
        .collect(Collectors.toMap(AttachmentVersion::getAttachmentId, AttachmentVersion::getVersion));
  }
}
