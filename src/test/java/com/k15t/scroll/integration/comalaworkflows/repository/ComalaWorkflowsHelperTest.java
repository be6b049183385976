/*
 * Tests ComalaWorkflowsHelper and the small utilities beside it. These cover picking the last
 * published state and the page version it points to, choosing attachment versions from an
 * id-to-version map, caching per HTTP request whether a space has workflows, restoring request
 * attributes, and detecting blank HTML. The helper bean and the Guide page (id 20) are fetched
 * once from the shared ExampleHost. Tests that bind a request through StaticHttpContext rely on
 * the AfterEach hook to unbind it, so a later test never sees a stale request or its cached
 * results.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.ExampleHost;

class ComalaWorkflowsHelperTest {

  static ExampleHost host;
  static ComalaWorkflowsHelper helper;
  static Page guide;

  @BeforeAll
  static void start() throws Exception {
    host = ExampleHost.start("src/test/resources/test-space.json");
    helper = host.getBean(ComalaWorkflowsHelper.class);
    guide = (Page) host.service(PageManager.class).getAbstractPage(20);
  }

  @AfterEach
  void unbindRequest() {
    StaticHttpContext.setRequest(null);
  }

  static State state(int version, boolean published) {
    // Only the name, version and published flag vary; for example, state(4, true) is S4 at version
    // 4, published.
    return new State("S" + version, version, published, Collections.emptyList(), null, null, null);
  }

  @Test
  void findsTheLastPublishedStateAndItsVersion() {
    State last = state(4, true);
    // The last published entry, S4, is expected, not the unpublished S5 that follows it. A list
    // with no published state, or an empty list, gives null.
    assertEquals(last, helper.findLastPublishedState(Arrays.asList(state(2, true), last, state(5, false))));
    assertNull(helper.findLastPublishedState(Collections.singletonList(state(1, false))));
    assertNull(helper.findLastPublishedState(Collections.emptyList()));
    // Version 2 of the Guide resolves to page object 22. A version that does not exist, such as 9,
    // gives null.
    assertEquals(22, helper.getPageByState(guide, state(2, true)).getId());
    assertNull(helper.getPageByState(guide, state(9, true)));
    // Page 21 is one of the Guide's older revisions, and asking for its states throws
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> helper.getStates(host.service(PageManager.class).getAbstractPage(21)));
  }

  static List<Long> attachments(Map<String, Integer> versions) {
    // The ids are sorted so the comparison does not depend on the order in which the helper
    // returns the attachments.
    return helper.getCorrectVersionsOfAttachments(guide, versions).stream().map(Attachment::getId).sorted().collect(Collectors.toList());
  }

  @Test
  void choosesTheAttachmentVersionsOfTheMap() {
    // A null map keeps the current attachments, 40 and 45.
    assertEquals(Arrays.asList(40L, 45L), attachments(null));
    Map<String, Integer> versions = new HashMap<>();
    versions.put("40", 1);
    versions.put("45", 1);
    // Mapping "40" to version 1 swaps in its older object 41, while 45 at version 1 stays 45.
    assertEquals(Arrays.asList(41L, 45L), attachments(versions));
    versions.put("40", 5);
    versions.put("x", 1);
    // A version that does not exist (40 at 5) drops that attachment, and the unknown key "x" is
    // ignored, which leaves only 45.
    assertEquals(Collections.singletonList(45L), attachments(versions));
  }

  @Test
  void cachesWorkflowPresencePerRequest() {
    Space plain = host.service(SpaceManager.class).getSpace("PLAIN");
    WorkflowService workflowService = host.service(WorkflowService.class);
    StaticHttpContext.setRequest(ExampleHost.newRequest());
    assertFalse(helper.isWorkflowPresent(plain));
    workflowService.setWorkflows("PLAIN", Collections.singletonList(new Workflow("W", Collections.emptyList())));
    // The first answer within a request is cached: after a workflow is added to PLAIN, the same
    // request still reports false. A fresh request sees true.
    assertFalse(helper.isWorkflowPresent(plain));
    StaticHttpContext.setRequest(ExampleHost.newRequest());
    assertTrue(helper.isWorkflowPresent(plain));
    StaticHttpContext.setRequest(null);
    workflowService.setWorkflows("PLAIN", Collections.emptyList());
    // With no request bound nothing is cached, so removing the workflows shows up at once.
    assertFalse(helper.isWorkflowPresent(plain));
  }

  @Test
  void restorerPutsBackEarlierValuesOnClose() {
    HttpServletRequest request = ExampleHost.newRequest();
    request.setAttribute("a", 1);
    StaticHttpContext.setRequest(request);
    try (Restorer<String, Object> restorer = RequestUtil.createRequestAttributeRestorer()) {
      restorer.set("a", 2);
      restorer.set("a", 3);
      restorer.set("b", 4);
      restorer.set("b", 6);
      assertEquals(3, request.getAttribute("a"));
    }
    // However often a key was set, closing puts back the value it had before the first set. "a"
    // returns to 1, and "b", which was absent, is removed.
    assertEquals(1, request.getAttribute("a"));
    assertNull(request.getAttribute("b"));
    StaticHttpContext.setRequest(null);
    try (Restorer<String, Object> restorer = RequestUtil.createRequestAttributeRestorer()) {
      restorer.set("a", 5);
    }
    // With no request bound, set on the restorer must not fail, and the earlier request keeps a =
    // 1.
    assertEquals(1, request.getAttribute("a"));
  }

  @Test
  void detectsBlankHtml() {
    // Each of these counts as blank: null, whitespace, empty elements with attributes, nested
    // elements holding only whitespace, and a lone br.
    for (String blank : new String[] {null, "", " ", "<p></p>", "<p class=\"x\"></p> <div id='y'></div>", "<p><b> </b></p>", "<br/>"}) {
      assertTrue(HtmlUtil.isHtmlBlank(blank), blank);
    }
    // isHtmlTriviallyBlank is the narrower check. Nested empty tags are not trivially blank, even
    // though isHtmlBlank accepts nested tags that hold only whitespace.
    assertFalse(HtmlUtil.isHtmlTriviallyBlank("<p><b></b></p>"));
    assertFalse(HtmlUtil.isHtmlBlank("<p>text</p>"));
    assertEquals("none", HtmlUtil.defaultIfHtmlBlank("<div></div>", "none"));
    // The one-argument form returns HTML that is not blank unchanged.
    assertEquals("<p>x</p>", HtmlUtil.defaultIfHtmlBlank("<p>x</p>"));
  }
}
