/*
 * Resolves Confluence content entities to their latest version while keeping their static type,
 * and tests whether content belongs to a space. The public overloads fix the expected type and
 * delegate to one generic method. The space checks resolve to the latest version first, so they
 * compare the space of the current version.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.Versioned;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

import java.util.Objects;

class ConfluenceUtil {

    static Page getLatestVersion(Page page) {
        return getLatestVersion(page, Page.class);
    }

    static BlogPost getLatestVersion(BlogPost blogPost) {
        return getLatestVersion(blogPost, BlogPost.class);
    }

    private static AbstractPage getLatestVersion(AbstractPage abstractPage) {
        return getLatestVersion(abstractPage, AbstractPage.class);
    }

    static Attachment getLatestVersion(Attachment attachment) {
        return getLatestVersion(attachment, Attachment.class);
    }

    /**
     * An entity that is already the latest version is returned as is. Otherwise its latest version
     * is fetched and cast to the requested type.
     */
    private static <T extends ContentEntityObject> T getLatestVersion(T content, Class<T> type) {
        if (content.isLatestVersion()) {
            return content;
        }
        Versioned latestVersion = content.getLatestVersion();
        if (type.isInstance(latestVersion)) {
            return type.cast(latestVersion);
        }
        // Raised when the latest version has a different type from the requested one, for example
        // a Page whose latest version is not a Page.
        throw new IllegalStateException(
            "Latest version of content entity object of type " + type.getName() + " was of a different type: " + latestVersion.getClass()
                .getName()
        );
    }

    static boolean isInSpace(AbstractPage confluenceContent, Space space) {
        // Objects.equals tolerates a null space key on either side, but space itself must not be
        // null.
        return Objects.equals(space.getKey(), getLatestVersion(confluenceContent).getSpaceKey());
    }

    static boolean isInSpace(Attachment confluenceAttachment, Space space) {
        return Objects.equals(space.getKey(), getLatestVersion(confluenceAttachment).getSpaceKey());
    }
}
