/*
 * Wraps one Confluence page as repository content, either in its latest state or as its last
 * published version, or as a placeholder that carries an error message. Static factories pick the
 * mode and pass it to the shared base class. The constructor resolves the page's latest version
 * once, and all tree navigation (parent, children, ancestors, previous, next) works on that latest
 * version, while getAbstractPage hands out the page as it was given. Neighbouring pages are found
 * by walking the page tree in pre-order or reverse pre-order. Each result is wrapped through the
 * repository's createContent.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.k15t.java.tree.RandomStartPreOrderIterator;
import com.k15t.java.tree.RandomStartReversePreOrderIterator;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;

class ComalaWorkflowsRepositoryPage extends AbstractComalaWorkflowsRepositoryAbstractPage {

    private static final String NOT_PUBLISHED_ERROR = "There is no published version of the page \"%s\" available for display.";
    private static final String PAGE_NOT_FOUND_ERROR = "There is no page \"%s\" in the desired publishing state available for display.";

    private final Page page;
    /**
     * Resolved once in the constructor, so tree queries always see the current hierarchy even when
     * page is an older version.
     */
    private final Page latestVersionOfPage;

    /**
     * Filled lazily on the first call to getAncestors and reused after that.
     */
    private List<? extends Content> ancestors = null;

    private ComalaWorkflowsRepositoryPage(
        ComalaWorkflowsRepository repository,
        Page page,
        boolean transformToPublished,
        boolean showWorkflowPageSections,
        Map<String, Integer> attachmentVersions,
        String exportErrorMessage
    ) {
        super(repository, transformToPublished, showWorkflowPageSections, attachmentVersions, exportErrorMessage);
        this.page = page;
        // For a page that is already the latest version, this is the same object as page.
        this.latestVersionOfPage = ConfluenceUtil.getLatestVersion(page);
    }

    static ComalaWorkflowsRepositoryPage latest(ComalaWorkflowsRepository repository, Page page, boolean showWorkflowPageSections) {
        Validate.notNull(repository);
        Validate.notNull(page);
        // The page must already be the latest version, so page and latestVersionOfPage are the
        // same object here.
        Validate.isTrue(page.isLatestVersion());

        return new ComalaWorkflowsRepositoryPage(repository, page, false, showWorkflowPageSections, Collections.emptyMap(), null);
    }

    static ComalaWorkflowsRepositoryPage lastPublished(
        ComalaWorkflowsRepository repository,
        Page page,
        boolean showWorkflowPageSections,
        Map<String, Integer> attachmentVersions
    ) {
        Validate.notNull(repository);
        Validate.notNull(page);
        Validate.notNull(attachmentVersions);

        // This is the only factory that sets transformToPublished to true.
        return new ComalaWorkflowsRepositoryPage(repository, page, true, showWorkflowPageSections, attachmentVersions, null);
    }

    static ComalaWorkflowsRepositoryPage notPublishedPage(ComalaWorkflowsRepository repository, Page page) {
        Validate.notNull(page);
        Validate.notNull(repository);
        // No transformation and no workflow sections are requested, and the formatted message
        // carries the page title.
        return new ComalaWorkflowsRepositoryPage(
            repository,
            page,
            false,
            false,
            null,
            String.format(NOT_PUBLISHED_ERROR, page.getTitle())
        );
    }

    static ComalaWorkflowsRepositoryPage pageNotFound(ComalaWorkflowsRepository repository, Page page) {
        Validate.notNull(repository);
        // Unlike the other factories, the page is not validated here, although its title is read
        // for the message.
        return new ComalaWorkflowsRepositoryPage(
            repository,
            page,
            false,
            false,
            Collections.emptyMap(),
            String.format(PAGE_NOT_FOUND_ERROR, page.getTitle())
        );
    }

    @Override
    AbstractPage getAbstractPage() {
        return page;
    }

    @Override
    AbstractPage getLatestVersionOfAbstractPage() {
        return latestVersionOfPage;
    }

    @Override
    public Type getType() {
        return Type.PAGE;
    }

    @Override
    public boolean isHomePage() {
        return latestVersionOfPage.isHomePage();
    }

    @Override
    public Content getPrevious() {
        // Pre-order lists each page before its descendants, so the page after the start in reverse
        // order is the one that comes just before it in the tree.
        Iterator<Page> iterator = iterateInReversePreOrder(page);
        // skip the current page.
        iterator.next();

        // Returns null once the walk has nothing before the current page.
        return iterator.hasNext() ? repository.createContent(iterator.next()) : null;
    }

    @Override
    public Content getNext() {
        Iterator<Page> iterator = iterateInPreOrder(page);
        // skip the current page.
        iterator.next();

        // Returns null when the current page is the last one in pre-order.
        return iterator.hasNext() ? repository.createContent(iterator.next()) : null;
    }

    public List<? extends Content> getChildren() {
        // Child order follows getSortedChildren, and each child is wrapped through the repository.
        return latestVersionOfPage.getSortedChildren().stream().map(repository::createContent).collect(Collectors.toList());
    }

    @Override
    public boolean hasChildren() {
        return latestVersionOfPage.hasChildren();
    }

    @Override
    public Content getParent() {
        Page parent = latestVersionOfPage.getParent();
        // A top-level page has no parent, so the result is null.
        return parent != null ? repository.createContent(parent) : null;
    }

    @Override
    public List<? extends Content> getAncestors() {
        // The check uses null rather than emptiness, so an empty list for a top-level page is
        // cached as well.
        if (ancestors == null) {
            LinkedList<Content> newAncestors = new LinkedList<>();

            Page ancestor = latestVersionOfPage;
            // Walks upward from the direct parent. For a tree A > B > this page, B is added first
            // and then A is put in front of it, which gives [A, B], ordered from the root down.
            while ((ancestor = ancestor.getParent()) != null) {
                newAncestors.addFirst(repository.createContent(ancestor));
            }

            this.ancestors = newAncestors;
        }

        return ancestors;
    }

    /**
     * Iterate pages in the reverse pre-order, starting at the given page.
     *
     * @param startPage the node to start from
     * @return a new Iterator instance
     */
    private static Iterator<Page> iterateInReversePreOrder(Page startPage) {
        // Every iterator callback resolves pages to their latest version, so an older version
        // works as the start page.
        Objects.requireNonNull(startPage, "The start page for the iteration must not be null.");

        return new RandomStartReversePreOrderIterator<Page>(ConfluenceUtil.getLatestVersion(startPage)) {

            @Override
            protected Page getParent(Page page) {
                return ConfluenceUtil.getLatestVersion(page).getParent();
            }

            @Override
            protected List<Page> getChildren(Page page) {
                return ConfluenceUtil.getLatestVersion(page).getSortedChildren();
            }

            @Override
            protected boolean isEqual(Page node1, Page node2) {
                // IDs are compared on latest versions, so two versions of the same page count as
                // equal.
                return ConfluenceUtil.getLatestVersion(node1).getId() == ConfluenceUtil.getLatestVersion(node2).getId();
            }
        };
    }

    /**
     * Iterate pages in the pre-order, starting at the given page.
     *
     * @param startPage the node to start from
     * @return a new Iterator instance
     */
    private static Iterator<Page> iterateInPreOrder(Page startPage) {
        Objects.requireNonNull(startPage, "The start page for the iteration must not be null.");

        return new RandomStartPreOrderIterator<Page>(ConfluenceUtil.getLatestVersion(startPage)) {

            @Override
            protected Page getParent(Page page) {
                // Mirrors the reverse iterator's callbacks, so both directions see the same tree.
                return ConfluenceUtil.getLatestVersion(page).getParent();
            }

            @Override
            protected List<Page> getChildren(Page page) {
                return ConfluenceUtil.getLatestVersion(page).getSortedChildren();
            }

            @Override
            protected boolean isEqual(Page node1, Page node2) {
                return ConfluenceUtil.getLatestVersion(node1).getId() == ConfluenceUtil.getLatestVersion(node2).getId();
            }
        };
    }
}
