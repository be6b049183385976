// Replacement for the bundled repository library's ConfluenceSpaceDescription: a space's description as repository content.
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Titled with the space name; it has no parent, children, neighbours or attachments. Must be
 * autowired before its body, URL or permissions are requested.
 */
public class ConfluenceSpaceDescription implements Content, ConfluenceContent {

  private final SpaceDescription description;
  private final Repository repository;

  @Autowired
  private XhtmlContent xhtmlContent;
  @Autowired
  private ApplicationProperties applicationProperties;
  @Autowired
  private PermissionManager permissionManager;
  @Autowired
  private UserAccessor userAccessor;

  public ConfluenceSpaceDescription(SpaceDescription description, Repository repository) {
    this.description = description;
    this.repository = repository;
  }

  @Override
  public String getId() { return description.getIdAsString(); }

  @Override
  public Type getType() { return Type.SPACE_DESCRIPTION; }

  @Override
  public String getTitle() { return description.getSpace().getName(); }

  @Override
  public String getMetadata(String key) { return null; }

  @Override
  public Repository getRepository() { return repository; }

  @Override
  public String getContent() { return getContent(ContentMode.FULL, null); }

  @Override
  public String getContent(ContentTransformationHandler handler) { return getContent(ContentMode.FULL, handler); }

  @Override
  public String getContent(ContentMode mode) { return getContent(mode, null); }

  /** The rendered body; the plain modes give its text. */
  @Override
  public String getContent(ContentMode mode, ContentTransformationHandler handler) {
    String view = xhtmlContent.convertStorageToView(description.getBodyAsString(), new ConversionContext(description));
    return mode == ContentMode.FULL_PLAIN || mode == ContentMode.EXCERPT_PLAIN ? Jsoup.parse(view).text() : view;
  }

  @Override
  public Instant getCreationDate() { return toInstant(description.getCreationDate()); }

  @Override
  public Instant getLastModificationDate() { return toInstant(description.getLastModificationDate()); }

  private static Instant toInstant(Date date) {
    return date != null ? date.toInstant() : null;
  }

  @Override
  public String getCreator() { return getName(description.getCreator()); }

  @Override
  public String getLastModifier() { return getName(description.getLastModifier()); }

  private static String getName(ConfluenceUser user) {
    return user != null ? user.getName() : null;
  }

  @Override
  public String getRevision() { return Integer.toString(description.getVersion()); }

  @Override
  public String getRevisionComment() { return description.getVersionComment(); }

  @Override
  public String getUrl() {
    return applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/display/" + description.getSpace().getKey();
  }

  @Override
  public String getShortUrl() { return getUrl(); }

  @Override
  public List<Attachment> getAttachments() { return Collections.emptyList(); }

  @Override
  public List<String> getLabels() {
    return description.getLabels().stream().map(label -> label.getName()).collect(Collectors.toList());
  }

  @Override
  public boolean hasPermission(Principal user, ContentPermission permission) {
    ConfluenceUser confluenceUser = user != null ? userAccessor.getUserByName(user.getName()) : null;
    return permissionManager.hasPermission(confluenceUser, Permission.valueOf(permission.name()), description);
  }

  @Override
  public boolean isHomePage() { return false; }

  @Override
  public Content getPrevious() { return null; }

  @Override
  public Content getNext() { return null; }

  @Override
  public List<? extends Content> getChildren() { return Collections.emptyList(); }

  @Override
  public boolean hasChildren() { return false; }

  @Override
  public Content getParent() { return null; }

  @Override
  public List<? extends Content> getAncestors() { return Collections.emptyList(); }

  @Override
  public SpaceDescription getConfluenceContent() { return description; }
}
