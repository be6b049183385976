// Replacement for the bundled repository library's ConfluenceLinkResolver: finds the pages and attachments that links point at.
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Knows links, relative or on the base URL, of the forms {@code /pages/viewpage.action?pageId=ID},
 * {@code /display/KEY/Title} and {@code /download/attachments/PAGEID/FILENAME}.
 */
public class ConfluenceLinkResolver {

  private static final Pattern VIEW_PAGE = Pattern.compile("/pages/viewpage\\.action\\?pageId=(\\d+)");
  private static final Pattern DISPLAY = Pattern.compile("/display/([^/]+)/([^/]+)");
  private static final Pattern DOWNLOAD = Pattern.compile("/download/attachments/(\\d+)/([^/]+)");

  private final SpaceManager spaceManager;
  private final PageManager pageManager;
  private final AttachmentManager attachmentManager;
  private final ApplicationProperties applicationProperties;

  public ConfluenceLinkResolver(SpaceManager spaceManager, PageManager pageManager, AttachmentManager attachmentManager,
      ApplicationProperties applicationProperties) {
    this.spaceManager = spaceManager;
    this.pageManager = pageManager;
    this.attachmentManager = attachmentManager;
    this.applicationProperties = applicationProperties;
  }

  /** The page or blog post that the link points at, or null. */
  public AbstractPage getAbstractPageForLink(String link) {
    String path = getPath(link);
    Matcher matcher;
    if ((matcher = VIEW_PAGE.matcher(path)).matches()) {
      return pageManager.getAbstractPage(Long.parseLong(matcher.group(1)));
    } else if ((matcher = DISPLAY.matcher(path)).matches() && spaceManager.getSpace(matcher.group(1)) != null) {
      return pageManager.getPage(matcher.group(1), decode(matcher.group(2)));
    }
    return null;
  }

  /** The current version of the attachment that the link points at, or null. */
  public Attachment getAttachmentForLink(String link) {
    Matcher matcher = DOWNLOAD.matcher(getPath(link).replaceFirst("\\?.*", ""));
    if (matcher.matches()) {
      ContentEntityObject container = pageManager.getAbstractPage(Long.parseLong(matcher.group(1)));
      return container != null ? attachmentManager.getAttachment(container, decode(matcher.group(2))) : null;
    }
    return null;
  }

  /** The link without the base URL, which a relative link does not have. */
  private String getPath(String link) {
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    return link.startsWith(baseUrl) ? link.substring(baseUrl.length()) : link;
  }

  private static String decode(String part) {
    try {
      return URLDecoder.decode(part, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
