// Stand-in for the export runtime's Content: a page, blog post or space description of a repository.
package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.security.Principal;
import java.time.Instant;
import java.util.List;

public interface Content {

  enum Type {
    PAGE, BLOG_POST, SPACE_DESCRIPTION
  }

  String getId();

  Type getType();

  String getTitle();

  String getMetadata(String key);

  Repository getRepository();

  String getContent();

  String getContent(ContentTransformationHandler handler) throws ContentTransformationException;

  String getContent(ContentMode mode);

  String getContent(ContentMode mode, ContentTransformationHandler handler) throws ContentTransformationException;

  Instant getCreationDate();

  Instant getLastModificationDate();

  String getCreator();

  String getLastModifier();

  String getRevision();

  String getRevisionComment();

  String getUrl();

  String getShortUrl();

  List<Attachment> getAttachments();

  List<String> getLabels();

  boolean hasPermission(Principal user, ContentPermission permission);

  boolean isHomePage();

  Content getPrevious();

  Content getNext();

  List<? extends Content> getChildren();

  boolean hasChildren();

  Content getParent();

  List<? extends Content> getAncestors();
}
