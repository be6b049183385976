// Stand-in for Confluence's ContentEntityObject: one version of a piece of content, held in memory.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * As in Confluence an older version is its own object with its own id, pointing at the current one.
 */
public abstract class ContentEntityObject implements Versioned {

  private long id;
  private int version = 1;
  private ContentEntityObject latestVersion;
  private String title;
  private String bodyAsString = "";
  private Date creationDate;
  private Date lastModificationDate;
  private ConfluenceUser creator;
  private ConfluenceUser lastModifier;
  private String versionComment;
  private List<Label> labels = new ArrayList<>();
  private boolean deleted;
  private boolean draft;

  public long getId() { return id; }
  public void setId(long id) { this.id = id; }
  public String getIdAsString() { return Long.toString(id); }

  public int getVersion() { return version; }
  public void setVersion(int version) { this.version = version; }

  /**
   * The current version; the object itself when it is current.
   */
  public ContentEntityObject getLatestVersion() { return latestVersion != null ? latestVersion : this; }
  public void setLatestVersion(ContentEntityObject latestVersion) { this.latestVersion = latestVersion; }
  public boolean isLatestVersion() { return getLatestVersion() == this; }

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  /** The body in storage format. */
  public String getBodyAsString() { return bodyAsString; }
  public void setBodyAsString(String bodyAsString) { this.bodyAsString = bodyAsString; }

  public Date getCreationDate() { return creationDate; }
  public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
  public Date getLastModificationDate() { return lastModificationDate; }
  public void setLastModificationDate(Date lastModificationDate) { this.lastModificationDate = lastModificationDate; }
  public ConfluenceUser getCreator() { return creator; }
  public void setCreator(ConfluenceUser creator) { this.creator = creator; }
  public ConfluenceUser getLastModifier() { return lastModifier; }
  public void setLastModifier(ConfluenceUser lastModifier) { this.lastModifier = lastModifier; }
  public String getVersionComment() { return versionComment; }
  public void setVersionComment(String versionComment) { this.versionComment = versionComment; }

  public List<Label> getLabels() { return labels; }
  public void setLabels(List<Label> labels) { this.labels = labels; }
  public boolean isDeleted() { return deleted; }
  public void setDeleted(boolean deleted) { this.deleted = deleted; }
  public boolean isDraft() { return draft; }
  public void setDraft(boolean draft) { this.draft = draft; }
}
