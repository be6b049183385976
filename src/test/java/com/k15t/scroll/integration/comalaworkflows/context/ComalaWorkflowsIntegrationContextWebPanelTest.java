/*
 * Checks the web panel that writes meta tags telling a page whether the workflow integration is
 * available in a space. It renders the panel through the shared ExampleHost for several space
 * keys, and also calls it directly with hand-built contexts. availableInSpace cuts the output down
 * to the value of one tag, so each space can be compared on a single word.
 */
package com.k15t.scroll.integration.comalaworkflows.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.ExampleHost;

class ComalaWorkflowsIntegrationContextWebPanelTest {

  static ExampleHost host;

  @BeforeAll
  static void start() throws Exception {
    host = ExampleHost.start("src/test/resources/test-space.json");
  }

  static String availableInSpace(String spaceKey) throws Exception {
    String html = host.run("panel", spaceKey);
    // An empty render maps to "no tags" so it cannot be mistaken for an extracted value. Otherwise
    // the DOTALL regex replaces the whole output with the word captured after available-in-space
    // content=, giving "true" for the WF output below. If that tag is absent, the regex does not
    // match and the full HTML comes back unchanged.
    return html.isEmpty() ? "no tags" : html.replaceAll("(?s).*available-in-space\" content=\"(\\w+)\".*", "$1");
  }

  @Test
  void tellsWhetherTheSpaceHasWorkflows() throws Exception {
    assertEquals("<meta name=\"ajs-k15t-cxp-comala-workflows-integration-available\" content=\"true\">\n"
        + "<meta name=\"ajs-k15t-cxp-comala-workflows-available-in-space\" content=\"true\">"
        + "<meta name=\"ajs-k15t-cxp-comala-workflows-support-viewport\" content=\"true\">", host.run("panel", "WF"));
    // TPL, CQL and the personal space ~editor are expected to count as workflow spaces just as WF
    // does. PLAIN still gets tags but with false, and NONE renders nothing at all.
    assertEquals("true", availableInSpace("TPL"));
    assertEquals("true", availableInSpace("CQL"));
    assertEquals("true", availableInSpace("~editor"));
    assertEquals("false", availableInSpace("PLAIN"));
    assertEquals("no tags", availableInSpace("NONE"));
  }

  @Test
  void usesTheSpaceOfTheContextAndWritesNothingWithoutAnAction() {
    ComalaWorkflowsIntegrationContextWebPanel panel = (ComalaWorkflowsIntegrationContextWebPanel) host.getModule("comala-workflows-integration-context");
    Map<String, Object> context = Collections.singletonMap("action",
        new ConfluenceActionSupport(new WebInterfaceContext(host.service(SpaceManager.class).getSpace("PLAIN"), "WF")));
    assertTrue(panel.getHtml(context).contains("available-in-space\" content=\"false\""));
    // Without an action entry, or with one that is not a ConfluenceActionSupport, the panel must
    // return an empty string rather than fail.
    assertEquals("", panel.getHtml(Collections.emptyMap()));
    assertEquals("", panel.getHtml(Collections.singletonMap("action", "not an action")));
  }
}
