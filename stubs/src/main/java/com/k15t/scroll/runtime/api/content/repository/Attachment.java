// Stand-in for the export runtime's Attachment: a file of a content.
package com.k15t.scroll.runtime.api.content.repository;

public interface Attachment {

  String getId();

  String getTitle();

  String getRevision();

  Content getOwner();
}
