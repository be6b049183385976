package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;
import com.comalatech.workflow.template.LinkedTemplateManager;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ComalaWorkflowsHelper {

    /**
     * Combined with the space key, this gives one cache entry per space within a request.
     */
    private static final String IS_WORKFLOW_PRESENT_CACHE_KEY_PREFIX = ComalaWorkflowsHelper.class.getName() + ":is-workflow-present:";
    private static final Logger logger = LoggerFactory.getLogger(ComalaWorkflowsHelper.class);
    @Autowired
    private PageManager pageManager;
    @Autowired
    private WorkflowService workflowService;
    @Autowired
    private LinkedTemplateManager linkedTemplateManager;
    @Autowired
    private StateService stateService;
    @Autowired
    private AttachmentManager attachmentManager;
    @Autowired
    private CQLSearchService cqlSearchService;

    /**
     * Checks if a Comala workflow is present. The result is cached per request.
     *
     * @return {@code true} if the Confluence space has workflows, linked workflow templates or at least one page with a workflow.
     */
    public boolean isWorkflowPresent(Space space) {
        // Checks run from cheapest to most expensive and stop at the first hit. The CQL search
        // runs only when no workflow or linked template exists. A false result is cached as well.
        return RequestUtil.getRequestCachedValue(IS_WORKFLOW_PRESENT_CACHE_KEY_PREFIX + space.getKey(), Boolean.class, () -> {
            List<Workflow> workflows = workflowService.getWorkflows(space);
            // A null list counts the same as an empty one.
            if (workflows != null && !workflows.isEmpty()) {
                return true;
            }

            // workflows linked from templates
            List<Workflow> linkedTemplates = linkedTemplateManager.getLinkedTemplates(space.getKey());
            if (linkedTemplates != null && !linkedTemplates.isEmpty()) {
                return true;
            }

            return hasPageWithWorkflow(space);
        });
    }

    /**
     * Checks if at least one page that has a workflow exists in {@code space}.
     */
    private boolean hasPageWithWorkflow(Space space) {
        // For the space key DOC this gives "space="DOC" and awphasworkflow=true". The key is quoted,
        // so a personal space key such as ~jdoe is not read as the contains operator.
        String cqlQuery = String.format("space=\"%s\" and awphasworkflow=true", space.getKey());
        PageResponse<Content> searchResults = cqlSearchService.searchContent(cqlQuery);
        // Only whether the returned page of results is non-empty matters, not the total hit count.
        return searchResults.size() > 0;
    }

    /**
     * Returns Comala workflow states for the latest version of a content object.
     */
    List<? extends State> getStates(ContentEntityObject content) {
        // Throws IllegalArgumentException for an older version, because states are read from the
        // latest version only.
        Validate.isTrue(content.isLatestVersion());
        List<? extends State> states = stateService.getStates(content);
        return states != null ? states : Collections.emptyList();
    }

    /**
     * Finds the last published state in {@code states}, or {@code null} if none is published.
     */
    @Nullable
    State findLastPublishedState(List<? extends State> states) {
        // Walks the list backwards, so the published state nearest the end of the list wins. An
        // empty list returns null.
        for (
                ListIterator<? extends State> iterator = states.listIterator(states.size());
                iterator.hasPrevious();
        ) {
            State state = iterator.previous();
            if (state.isPublished()) {
                return state;
            }
        }

        return null;
    }

    /**
     * Returns version of a page that was published.
     *
     * @param page  latest version of page
     * @param state state of the published page version
     */
    @Nullable
    Page getPageByState(Page page, State state) {
        return getContentByState(page, Page.class, state);
    }

    /**
     * Returns version of a blog post that was published.
     *
     * @param blogPost latest version of blog post
     * @param state    state of the published blog post version
     */
    @Nullable
    BlogPost getBlogPostByState(BlogPost blogPost, State state) {
        return getContentByState(blogPost, BlogPost.class, state);
    }

    @Nullable
    private <T extends AbstractPage> T getContentByState(T content, Class<T> type, State state) {
        Validate.isTrue(content.isLatestVersion());
        // The state records the content version it applies to. That version is looked up relative
        // to the latest content.
        AbstractPage lastPublished = pageManager.getPageByVersion(content, state.getContentVersion());

        // A missing version is logged and yields null. A version of the wrong type throws instead.
        if (lastPublished == null) {
            logger.warn("Did not find content version of the last published state (content ID = {}).", content.getId());
            return null;
        }

        if (type.isInstance(lastPublished)) {
            return type.cast(lastPublished);
        }

        throw new IllegalStateException("Content entity object type mismatch."
                + " Last published version of an object of type '"
                + type.getName()
                + "' is of type '"
                + lastPublished.getClass().getName()
                + "'. Content ID = "
                + content.getId()
                + "."
        );
    }

    /**
     * Retrieves correct versions of {@code abstractPage}'s attachments.
     *
     * @param abstractPage       latest version of {@link AbstractPage}
     * @param attachmentVersions attachment ID → version map, or {@code null} for the latest versions
     * @return list of {@link Attachment} objects
     */
    List<Attachment> getCorrectVersionsOfAttachments(AbstractPage abstractPage, @Nullable Map<String, Integer> attachmentVersions) {
        // Without a map, all latest attachment versions of this page are returned.
        if (attachmentVersions == null) {
            return attachmentManager.getLatestVersionsOfAttachments(abstractPage);
        }

        // fetch all needed attachments with a single call
        List<Long> attachmentIds = attachmentVersions
                .keySet()
                .stream()
                .map(ComalaWorkflowsHelper::safeParseLong)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Attachments for which no version matches the map are left out of the result.
        return attachmentManager
                .getAttachments(attachmentIds)
                .stream()
                .map(attachment -> getCorrectVersionOfAttachment(attachment, attachmentVersions).orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Retrieves correct version of an attachment with all its metadata.
     *
     * @param confluenceAttachment latest version of attachment
     * @param attachmentVersions   attachment ID → version map, or {@code null} for the latest version
     * @return {@link Attachment} object
     */
    Optional<Attachment> getCorrectVersionOfAttachment(Attachment confluenceAttachment, @Nullable Map<String, Integer> attachmentVersions) {
        // Returns an empty Optional when none of the attachment's versions matches the map.
        return attachmentVersions == null
                // no version map: just fetch the latest version
                ? Optional.of(ConfluenceUtil.getLatestVersion(confluenceAttachment))
                // find the version listed in the map among all versions of the attachment
                : attachmentManager
                        .getAllVersions(confluenceAttachment)
                        .stream()
                        .filter(attachment -> isCorrectAttachmentVersion(attachment, attachmentVersions))
                        .findFirst();
    }

    private static boolean isCorrectAttachmentVersion(Attachment attachment, Map<String, Integer> attachmentVersions) {
        // The map is keyed by the latest version's ID. For example, with {"42" → 3}, version 3 of
        // the attachment whose latest version has ID 42 is selected.
        String latestId = ConfluenceUtil.getLatestVersion(attachment).getIdAsString();
        Integer desiredVersion = attachmentVersions.get(latestId);
        // A missing entry never matches. Otherwise the Integer is unboxed and compared by value.
        return desiredVersion != null && attachment.getVersion() == desiredVersion;
    }

    @Nullable
    private static Long safeParseLong(String input) {
        // For input "abc", or null, the result is null rather than an exception.
        try {
            return Long.valueOf(input);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

}
