// Stand-in for the export runtime's ReferenceResolver: resolves links to content and attachments.
package com.k15t.scroll.runtime.api.content.repository;

public interface ReferenceResolver {

  Content getContentForLink(String link);

  Attachment getAttachmentForLink(String link);
}
