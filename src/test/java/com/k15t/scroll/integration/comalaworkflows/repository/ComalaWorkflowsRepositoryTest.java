/*
 * Tests the workflow-aware content repository. This covers its creation through RepositoryFactory
 * from the state and page-section properties, how content ids map to the version in the chosen
 * state, the workflow header and footer, content modes, page-tree and blog navigation, lookups by
 * id, title, label, link and search, permissions and metadata. Two repositories over space WF are
 * built once and shared by all tests. published shows each page's last published version; latest
 * shows current versions with workflow sections added. All expectations rest on the ids loaded
 * from test-space.json: 20 is the Guide, 21 and 22 are its older revisions, and 40 and 41 are
 * versions of a.png.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;

import java.security.Principal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.ExampleHost;

class ComalaWorkflowsRepositoryTest {

  /**
   * Repository property keys: which workflow state to show, and whether workflow page sections are
   * added around the body.
   */
  static final String STATE = "comala-workflows:state";
  static final String SECTIONS = "comala-workflows:show-workflow-page-sections";

  static ExampleHost host;
  static ComalaWorkflowsRepository published;
  static ComalaWorkflowsRepository latest;

  @BeforeAll
  static void start() throws Exception {
    host = ExampleHost.start("src/test/resources/test-space.json");
    published = create("WF", STATE, "{published}");
    // latest sets only the sections property; the tests expect it to show current versions, for
    // example 20 rather than 22.
    latest = create("WF", SECTIONS, "true");
  }

  static ComalaWorkflowsRepository create(String space, String... properties) {
    Map<String, Object> map = new HashMap<>();
    // Properties come as key/value pairs. The values go into an Object-valued map, as
    // createRepository takes it.
    for (int i = 0; i < properties.length; i += 2) {
      map.put(properties[i], properties[i + 1]);
    }
    // A null result from the factory passes the cast. The tests below use that null to check which
    // spaces are refused.
    return (ComalaWorkflowsRepository) host.getBean(RepositoryFactory.class).createRepository(space, map);
  }

  static List<String> titles(List<? extends Content> contents) {
    return contents.stream().map(Content::getTitle).collect(Collectors.toList());
  }

  static List<String> attachments(Content content) {
    // Each attachment becomes "title revision", for example "a.png 1".
    return content.getAttachments().stream().map(a -> a.getTitle() + " " + a.getRevision()).collect(Collectors.toList());
  }

  @Test
  void offersStateAndSectionOptionsOnlyInWorkflowSpaces() {
    List<RepositoryProperty> properties = host.getBean(RepositoryFactory.class).getAvailableProperties("WF");
    assertEquals(Arrays.asList(STATE, SECTIONS), properties.stream().map(RepositoryProperty::getKey).collect(Collectors.toList()));
    // The state option defaults to {published}, the sections option defaults to false and offers
    // two values.
    assertEquals("{published}", properties.get(0).getDefaultValue().getValue());
    assertEquals("false", properties.get(1).getDefaultValue().getValue());
    assertEquals(2, properties.get(1).getValues().size());
    // PLAIN has no workflows, so the factory offers no properties and returns null rather than an
    // empty list.
    assertNull(host.getBean(RepositoryFactory.class).getAvailableProperties("PLAIN"));
  }

  @Test
  void createsRepositoryOnlyForWorkflowSpacesAndValidValues() {
    assertEquals("WF", published.getKey());
    assertEquals("Workflow Space", published.getName());
    // With no properties at all, even the workflow space is refused.
    assertNull(create("WF"));
    assertNull(create("PLAIN", STATE, "{published}"));
    assertNull(create("NONE", STATE, "{published}"));
    // TPL and CQL are accepted, matching the web panel test where they also count as workflow
    // spaces.
    assertNotNull(create("TPL", SECTIONS, "false"));
    assertNotNull(create("CQL", SECTIONS, "false"));
    // Values are checked strictly. An unknown state and an upper-case "TRUE" throw
    // RepositoryException, and a Boolean instead of a String fails with ClassCastException.
    assertThrows(RepositoryException.class, () -> create("WF", STATE, "latest"));
    assertThrows(RepositoryException.class, () -> create("WF", SECTIONS, "TRUE"));
    assertThrows(ClassCastException.class, () -> host.getBean(RepositoryFactory.class)
        .createRepository("WF", Collections.singletonMap(SECTIONS, true)));
  }

  @Test
  void publishedViewShowsLastPublishedVersionWithItsAttachments() {
    Content guide = published.getContent("20");
    // Asking the published view for 20 returns its published version 22 at revision 2, with a.png
    // at its revision 1.
    assertEquals("22", guide.getId());
    assertEquals("2", guide.getRevision());
    assertEquals(Collections.singletonList("a.png 1"), attachments(guide));
    // The greedy regex removes everything from the first <ac: up to the last closing
    // structured-macro tag, so only the body text after the macros is compared.
    assertEquals("<p>Long text</p>", guide.getContent(ContentMode.FULL).replaceAll("<ac:.*</ac:structured-macro>", ""));
    // When there is no published version (50), or no version in the desired state (55), the body
    // is replaced by a warning. The title in it is HTML-escaped in storage form.
    assertTrue(published.getContent("50").getContent().contains("There is no published version of the page &quot;Unpublished&quot;"));
    assertTrue(published.getContent("55").getContent().contains("There is no page &quot;Lost&quot; in the desired publishing state"));
  }

  @Test
  void notPublishedBlogPostKeepsItsRepositoryAndNeighbours() {
    Content post = published.getContent("90");
    // In plain mode the same message appears with raw quotes.
    assertTrue(post.getContent(ContentMode.FULL_PLAIN).startsWith("There is no published version of the blogpost \"Post B\""));
    // The replacement still belongs to this repository and keeps its place in the blog chain Post
    // A, Post B, Post C.
    assertEquals(published, post.getRepository());
    assertEquals("Post A", post.getPrevious().getTitle());
    assertEquals("Post C", post.getNext().getTitle());
    assertNull(post.getNext().getNext());
  }

  @Test
  void latestViewAddsWorkflowHeaderAndFooter() {
    Content guide = latest.getContent("20");
    assertEquals("20", guide.getId());
    assertEquals(Arrays.asList("a.png 2", "b.txt 1"), attachments(guide));
    // The latest view wraps the body in a header naming the state and a footer holding the state
    // comment.
    assertEquals("<div class=\"workflow-header\">Workflow state: Review</div><p>v3 install</p><div class=\"workflow-footer\">check</div>",
        guide.getContent());
    // a state without a comment gives a blank footer, which is dropped
    assertEquals("<div class=\"workflow-header\">Workflow state: Published</div><p>install child</p>", latest.getContent("30").getContent());
    // With both properties set, the published view gets sections too. Here the footer holds "ok",
    // the comment of the published state.
    Content publishedGuide = create("WF", STATE, "{published}", SECTIONS, "true").getContent("20");
    assertTrue(publishedGuide.getContent().endsWith("<div class=\"workflow-footer\">ok</div>"));
  }

  @Test
  void rendersEachContentMode() {
    Content guide = published.getContent("20");
    assertEquals("<p>Short</p>", guide.getContent(ContentMode.EXCERPT));
    assertEquals("Short", guide.getContent(ContentMode.EXCERPT_PLAIN));
    assertEquals("Short Long text", guide.getContent(ContentMode.FULL_PLAIN));
    assertEquals(guide.getContent(ContentMode.FULL), guide.getContent(ContentMode.FULL_NO_LAYOUT_PROCESSING));
    // Page 30's plain excerpt in the latest view holds only the header text, so removing that text
    // leaves nothing.
    assertEquals("", latest.getContent("30").getContent(ContentMode.EXCERPT_PLAIN).replaceAll("Workflow state: Published", ""));
    Content unpublished = published.getContent("50");
    // The warning's excerpt is a warning macro in storage form. Its plain excerpt is the bare
    // message with unescaped quotes.
    assertTrue(unpublished.getContent(ContentMode.EXCERPT).contains("ac:name=\"warning\""));
    assertEquals("There is no published version of the page \"Unpublished\" available for display.",
        unpublished.getContent(ContentMode.EXCERPT_PLAIN));
  }

  @Test
  void navigatesThePageTreeInPreOrderAndBlogPostsByDate() {
    Content home = published.getHomePage();
    assertTrue(home.isHomePage());
    assertEquals(Arrays.asList("Guide", "Unpublished", "Lost"), titles(home.getChildren()));
    StringBuilder order = new StringBuilder();
    // Following getNext from the home page visits the tree in pre-order: each page comes before
    // its children, and children come in their listed order.
    for (Content content = home; content != null; content = content.getNext()) {
      order.append(content.getTitle()).append(' ');
    }
    assertEquals("Home Guide Child Unpublished Lost ", order.toString());
    // The page before Unpublished is Child, the last descendant of the preceding sibling Guide,
    // not Guide itself.
    assertEquals("Child", published.getContent("50").getPrevious().getTitle());
    assertNull(home.getPrevious());
    Content child = published.getContent("30");
    assertEquals(Arrays.asList("Home", "Guide"), titles(child.getAncestors()));
    assertEquals("Guide", child.getParent().getTitle());
    assertFalse(child.hasChildren());
    // Blog posts are chained by date: two steps back from 95 reaches Post A. Post A (80) is the
    // first post and has no previous.
    assertEquals("Post A", published.getContent("95").getPrevious().getPrevious().getTitle());
    assertNull(published.getContent("80").getPrevious());
  }

  @Test
  void findsContentByIdTitleAndPostingDate() {
    // Id 9 is the space description, titled after the space.
    Content description = published.getContent("9");
    assertEquals(Content.Type.SPACE_DESCRIPTION, description.getType());
    assertEquals("Workflow Space", description.getTitle());
    assertEquals("About WF", description.getContent(ContentMode.FULL_PLAIN));
    // These ids, and a non-numeric one, give null rather than throwing.
    assertNull(published.getContent("60"));
    assertNull(published.getContent("70"));
    assertNull(published.getContent("100"));
    assertNull(published.getContent("x"));
    // An older revision id follows the view: published maps 21 to 22, latest maps it to the
    // current 20.
    assertEquals("22", published.getContent("21").getId());
    assertEquals("20", latest.getContent("21").getId());
    // A title lookup also returns the version the view shows.
    assertEquals("22", published.getPage("Guide").getId());
    assertNull(published.getPage("Plain"));
    // Blog posts are found by title and posting day; the day after gives null.
    assertEquals("80", published.getBlogPost("Post A", LocalDate.of(2026, 3, 2)).getId());
    assertNull(published.getBlogPost("Post A", LocalDate.of(2026, 3, 3)));
  }

  @Test
  void listsLabelsAndContentByLabel() {
    assertEquals(Arrays.asList("how", "news"), published.getAllContentLabels());
    // getLabels is expected to differ from the labels collected over all content.
    assertEquals(Collections.singletonList("team"), published.getLabels());
    // Content labelled "how" comes back as Guide then Child. An unknown label gives an empty list,
    // not null.
    assertEquals(Arrays.asList("Guide", "Child"), titles(published.getContentByLabel("how")));
    assertEquals(Collections.singletonList("how"), published.getContent("20").getLabels());
    assertTrue(published.getContentByLabel("missing").isEmpty());
  }

  @Test
  void resolvesLinksToContentAndAttachmentsOfTheSpace() {
    // Both absolute and relative links resolve. A viewpage link to 20 gives its published version
    // 22, a display link is resolved by title, and an unknown id or path gives null.
    assertEquals("22", published.getContentForLink("http://wiki.test/pages/viewpage.action?pageId=20").getId());
    assertEquals("30", published.getContentForLink("/display/WF/Child").getId());
    assertNull(published.getContentForLink("/pages/viewpage.action?pageId=100"));
    assertNull(published.getContentForLink("/unknown"));
    // Attachment links name the current page id. In the published view a.png resolves to its older
    // version 41, owned by 22; in the latest view it resolves to 40.
    Attachment attachment = published.getAttachmentForLink("/download/attachments/20/a.png");
    assertEquals("41", attachment.getId());
    assertEquals("22", attachment.getOwner().getId());
    assertEquals("40", latest.getAttachmentForLink("/download/attachments/20/a.png").getId());
    // b.txt was added after publishing, so the published view has no version of it
    assertNull(published.getAttachmentForLink("/download/attachments/20/b.txt"));
  }

  @Test
  void searchesTheSpaceThroughTheWorkflowView() throws SearchException {
    // Results come back as the view's versions, 22 for the Guide. The upper-case query still
    // matches. A blank query or an unknown space throws SearchException.
    List<Content> results = published.search(new SearchRequest("INSTALL", Collections.singletonList("WF"))).getResults();
    assertEquals(Arrays.asList("22", "30"), results.stream().map(Content::getId).collect(Collectors.toList()));
    assertThrows(SearchException.class, () -> published.search(new SearchRequest(" ", Collections.singletonList("WF"))));
    assertThrows(SearchException.class, () -> published.search(new SearchRequest("a", Collections.singletonList("NONE"))));
  }

  @Test
  void checksPermissionsOfRepositoryAndContent() {
    Principal viewer = () -> "viewer";
    Principal editor = () -> "editor";
    assertTrue(published.hasPermission(viewer, ContentPermission.VIEW));
    // A null principal is always denied. The repository throws for EDIT, while content answers
    // EDIT per user.
    assertFalse(published.hasPermission(null, ContentPermission.VIEW));
    assertThrows(IllegalArgumentException.class, () -> published.hasPermission(editor, ContentPermission.EDIT));
    Content guide = published.getContent("20");
    assertTrue(guide.hasPermission(viewer, ContentPermission.VIEW));
    assertFalse(guide.hasPermission(viewer, ContentPermission.EDIT));
    assertTrue(guide.hasPermission(editor, ContentPermission.EDIT));
    assertFalse(guide.hasPermission(null, ContentPermission.VIEW));
  }

  @Test
  void describesContentMetadata() {
    Content home = published.getContent("10");
    assertEquals("http://wiki.test/pages/viewpage.action?pageId=10", home.getUrl());
    assertEquals("http://wiki.test/x/a", home.getShortUrl());
    assertEquals("editor", home.getCreator());
    assertEquals("viewer", home.getLastModifier());
    assertEquals(Instant.parse("2026-01-01T00:00:00Z"), home.getCreationDate());
    assertEquals(Instant.parse("2026-01-02T00:00:00Z"), home.getLastModificationDate());
    // Revision and comment are those of the home page's current version, 2 and c2.
    assertEquals("2", home.getRevision());
    assertEquals("c2", home.getRevisionComment());
    assertNull(home.getMetadata("any"));
    // Equality does not depend on the repository: home from published equals home from latest, but
    // not a different page.
    assertEquals(home, latest.getContent("10"));
    assertFalse(home.equals(published.getContent("20")));
  }
}
