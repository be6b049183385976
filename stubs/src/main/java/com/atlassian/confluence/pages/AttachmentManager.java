// Stand-in for Confluence's AttachmentManager: attachments of all versions, in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class AttachmentManager {

  private final Map<Long, Attachment> byId = new LinkedHashMap<>();

  public void add(Attachment attachment) {
    byId.put(attachment.getId(), attachment);
  }

  /** The current attachments of the content's current version. */
  public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
    return byId.values().stream()
        .filter(a -> a.isLatestVersion() && a.getContainer() == content.getLatestVersion())
        .collect(Collectors.toList());
  }

  public List<Attachment> getAttachments(List<Long> ids) {
    return ids.stream().map(byId::get).filter(Objects::nonNull).collect(Collectors.toList());
  }

  /** Every version of the attachment, oldest first. */
  public List<Attachment> getAllVersions(Attachment attachment) {
    return byId.values().stream()
        .filter(a -> a.getLatestVersion() == attachment.getLatestVersion())
        .sorted(Comparator.comparingInt(Attachment::getVersion))
        .collect(Collectors.toList());
  }

  public Attachment getAttachment(ContentEntityObject content, String fileName) {
    return getLatestVersionsOfAttachments(content).stream()
        .filter(a -> Objects.equals(a.getFileName(), fileName))
        .findFirst().orElse(null);
  }
}
