/*
 * Presents one Confluence page or blog post as exportable repository content with Comala Workflows
 * options. The page from getAbstractPage() supplies the body, title, dates, revision and URLs. The
 * latest version from getLatestVersionOfAbstractPage() supplies labels, attachments and identity,
 * so equality and hashing stay stable across published and draft views. A non-blank export error
 * message replaces the body with a "Not Published" warning. The helpers are set by field
 * injection, so the methods that use them need a wired instance.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.TinyUrl;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.google.common.collect.ImmutableMap;
import com.k15t.scroll.repository.confluence.ConfluenceAttachment;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Common base class for Comala Workflows repository content backed by a Confluence {@link AbstractPage}.
 */
abstract class AbstractComalaWorkflowsRepositoryAbstractPage implements Content, ConfluenceContent {

    /**
     * Storage-format template with a single %s slot for the escaped message: an inline excerpt
     * macro wrapping a warning macro, so the notice also appears where only the excerpt is
     * rendered.
     */
    private static final String ERROR_MESSAGE = "<ac:structured-macro ac:name=\"excerpt\">" +
            "  <ac:parameter ac:name=\"atlassian-macro-output-type\">INLINE</ac:parameter>" +
            "  <ac:rich-text-body>" +
            "    <ac:structured-macro ac:name=\"warning\">" +
            "      <ac:parameter ac:name=\"title\">Not Published</ac:parameter>" +
            "      <ac:rich-text-body>" +
            "        <p>%s</p>" +
            "      </ac:rich-text-body>" +
            "    </ac:structured-macro>" +
            "  </ac:rich-text-body>" +
            "</ac:structured-macro>";
    /**
     * Maps attachment ID strings to the version to export. It is consulted only when
     * transformToPublished is true; otherwise null is passed on and the latest attachment versions
     * are used.
     */
    private final Map<String, Integer> attachmentVersions;
    private final boolean transformToPublished;
    private final boolean showWorkflowPageSections;
    /**
     * When non-blank, getContent returns this message instead of the page body. It also takes part
     * in equals and hashCode.
     */
    private final String exportErrorMessage;
    final ComalaWorkflowsRepository repository;

    @Autowired
    private ComalaWorkflowsRepositoryPermissionHelper permissionHelper;
    @Autowired
    private ComalaWorkflowsHelper workflowsHelper;
    @Autowired
    private ApplicationProperties applicationProperties;
    @Autowired
    private ComalaWorkflowsContentTransformer contentTransformer;
    @Autowired
    private AttachmentManager attachmentManager;

    /**
     * Stores the arguments as given, with no null checks; a null or blank exportErrorMessage means
     * normal rendering.
     */
    AbstractComalaWorkflowsRepositoryAbstractPage(ComalaWorkflowsRepository repository, boolean transformToPublished, boolean showWorkflowPageSections, Map<String, Integer> attachmentVersions, String exportErrorMessage) {
        this.repository = repository;
        this.transformToPublished = transformToPublished;
        this.attachmentVersions = attachmentVersions;
        this.showWorkflowPageSections = showWorkflowPageSections;
        this.exportErrorMessage = exportErrorMessage;
    }

    /**
     * Page whose body and metadata are reported; it may be an older published version rather than
     * the latest one.
     */
    abstract AbstractPage getAbstractPage();

    /* Returns the latest version of the content object. The page returned by getAbstractPage() may be an older
     * (published) version; the latest content object state (e. g. labels, attachments) is read through this method.
     * */
    abstract AbstractPage getLatestVersionOfAbstractPage();

    String getExportErrorMessage() {
        return exportErrorMessage;
    }

    @Override
    public String getId() {
        return getAbstractPage().getIdAsString();
    }

    @Override
    public String getTitle() {
        return getAbstractPage().getTitle();
    }

    @Override
    public String getMetadata(String key) {
        // No metadata keys are supported, so every key yields null.
        return null;
    }

    @Override
    public ComalaWorkflowsRepository getRepository() {
        return repository;
    }

    @Override
    public String getContent() {
        // The overloads fill in ContentMode.FULL and/or a null handler and delegate to the
        // two-argument getContent.
        return getContent(ContentMode.FULL, null);
    }

    @Override
    public String getContent(ContentTransformationHandler handler) throws ContentTransformationException {
        return getContent(ContentMode.FULL, handler);
    }

    @Override
    public String getContent(ContentMode mode) {
        return getContent(mode, null);
    }

    @Override
    public String getContent(ContentMode mode, @Nullable ContentTransformationHandler handler) throws ContentTransformationException {
        AbstractPage abstractPage = getAbstractPage();
        // Double negation, so this branch runs when the message is null, empty or whitespace only,
        // e.g. "  ".
        if (!StringUtils.isNotBlank(exportErrorMessage)) {
            // Both workflow flags travel in the transform context under the transformer's own
            // keys, which is where the transformer reads them back.
            return contentTransformer.transform(abstractPage, mode, handler, repository, ImmutableMap.of(
                    ComalaWorkflowsContentTransformer.TRANSFORM_TO_PUBLISHED_PARAM, transformToPublished,
                    ComalaWorkflowsContentTransformer.SHOW_WORKFLOW_PAGE_SECTIONS_PARAM, showWorkflowPageSections
            ));
        } else {
            boolean plainText = false;
            String result = null;
            // The plain modes deliberately have no break and fall through into the shared branch
            // after setting plainText. A mode not listed here leaves result null.
            switch (mode) {
                case FULL_PLAIN:
                case EXCERPT_PLAIN:
                    plainText = true;
                case FULL_NO_LAYOUT_PROCESSING:
                case FULL:
                case EXCERPT:
                    // The message is HTML-escaped before insertion, e.g. "a<b" becomes "a&lt;b",
                    // so it cannot inject markup into the macro.
                    String fragment = String.format(ERROR_MESSAGE, StringEscapeUtils.escapeHtml4(exportErrorMessage));
                    // Plain modes return the raw, unescaped message. Other modes render the
                    // fragment with an empty context, so neither workflow flag applies to the
                    // notice.
                    result = plainText ? exportErrorMessage : contentTransformer.transformFragment(fragment, abstractPage, repository, handler, Collections.emptyMap());
                    break;
            }

            return result;
        }
    }

    @Override
    public Instant getCreationDate() {
        // Converts the page's Date to an Instant, so the page must have a creation date.
        return getAbstractPage().getCreationDate().toInstant();
    }

    @Override
    public Instant getLastModificationDate() {
        return getAbstractPage().getLastModificationDate().toInstant();
    }

    @Override
    public String getCreator() {
        ConfluenceUser creator = getAbstractPage().getCreator();
        // A page without a recorded creator yields null instead of a name.
        return creator != null ? creator.getName() : null;
    }

    @Override
    public String getLastModifier() {
        ConfluenceUser lastModifier = getAbstractPage().getLastModifier();
        return lastModifier != null ? lastModifier.getName() : null;
    }

    @Override
    public String getRevision() {
        return Integer.toString(getAbstractPage().getVersion());
    }

    @Override
    public String getRevisionComment() {
        return getAbstractPage().getVersionComment();
    }

    @Override
    public String getUrl() {
        // The canonical base URL and the page's URL path are joined as-is, with no separator
        // added.
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        String urlPath = getAbstractPage().getUrlPath();
        return baseUrl + urlPath;
    }

    @Override
    public String getShortUrl() {
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        // Short links take the form base URL + "/x/" + the tiny URL identifier derived from the
        // page.
        String urlPath = "/x/" + new TinyUrl(getAbstractPage()).getIdentifier();
        return baseUrl + urlPath;
    }

    @Override
    public List<Attachment> getAttachments() {
        // Attachments come from the latest page version even when the body is the published one;
        // the version map picks historic versions only when publishing.
        return workflowsHelper.getCorrectVersionsOfAttachments(
                getLatestVersionOfAbstractPage(),
                transformToPublished ? attachmentVersions : null
        )
                .stream()
                .map(attachment -> new ConfluenceAttachment(attachment, this, attachmentManager))
                .collect(Collectors.toList());
    }

    @Nullable
    Attachment getAttachment(com.atlassian.confluence.pages.Attachment confluenceAttachment) {
        ContentEntityObject container = confluenceAttachment.getContainer();
        // Rejects attachments whose container is not the latest version of this page, comparing
        // primitive IDs, and attachments with no container.
        if (container == null || container.getId() != getLatestVersionOfAbstractPage().getId()) {
            return null;
        }

        // Yields null when no version of the attachment matches the requested one.
        return workflowsHelper.getCorrectVersionOfAttachment(
                confluenceAttachment,
                transformToPublished ? attachmentVersions : null
        )
                .map(attachment -> new ConfluenceAttachment(attachment, this, attachmentManager))
                .orElse(null);
    }

    @Override
    public List<String> getLabels() {
        // Labels come from the latest version, since an older published version may carry outdated
        // labels.
        return getLatestVersionOfAbstractPage().getLabels().stream()
                .map(Label::getName)
                .collect(Collectors.toList());
    }

    @Override
    public boolean hasPermission(Principal user, ContentPermission contentPermission) {
        // Permission checks are delegated to the injected helper with this content as the subject.
        return permissionHelper.hasPermission(this, user, contentPermission);
    }

    @Override
    public AbstractPage getConfluenceContent() {
        // Returns the possibly published version, not necessarily the latest one.
        return getAbstractPage();
    }

    @Override
    public String toString() {
        // getType() is left to subclasses; it comes from the implemented interface and is not
        // defined here.
        return new ToStringBuilder(this)
                .append("repository", repository)
                .append("id", getId())
                .append("type", getType())
                .append("title", getTitle())
                .append("creationDate", getCreationDate())
                .append("revision", getRevision())
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the same runtime class, so instances of two different subclasses are never
        // equal, even for the same page.
        return this == o
                || o != null
                && getClass() == o.getClass()
                && this.isEqual((AbstractComalaWorkflowsRepositoryAbstractPage) o);
    }

    private boolean isEqual(AbstractComalaWorkflowsRepositoryAbstractPage other) {
        // Only the error message and the latest version's ID are compared. Two instances for one
        // page that differ only in the publishing flags or attachment versions are equal.
        return Objects.equals(exportErrorMessage, other.exportErrorMessage)
                && Objects.equals(
                getLatestVersionOfAbstractPage().getIdAsString(),
                other.getLatestVersionOfAbstractPage().getIdAsString()
        );
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that isEqual compares, which keeps hashCode consistent with
        // equals.
        return Objects.hash(getLatestVersionOfAbstractPage().getIdAsString(), exportErrorMessage);
    }
}
