/*
 * Tests the placeholders that render facts about the workflow state of exported content: name,
 * comment, date, content version, description, published flag and user. Each test fetches a
 * placeholder module from the shared ExampleHost and renders it against a map of lazy string
 * suppliers built by context(). That map imitates an export: the content id under
 * export.contentId, other export.* keys as given, and everything else under parameter.*. The
 * expectations pin down which revision's state each placeholder reads and how the alternateText
 * parameter stands in when there is no state to show.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.ExampleHost;

class StatePlaceholdersTest {

  static ExampleHost host;

  @BeforeAll
  static void start() throws Exception {
    host = ExampleHost.start("src/test/resources/test-space.json");
  }

  /**
   * The context of an export of the content, with name/value pairs: export.* as they are, the rest
   * as parameters.
   */
  static Map<String, Supplier<String>> context(String contentId, String... pairs) {
    Map<String, Supplier<String>> context = new HashMap<>();
    context.put("export.contentId", () -> contentId);
    // Pairs are read two at a time, so an odd number of arguments throws
    // ArrayIndexOutOfBoundsException. A later pair with the same key replaces an earlier one in
    // the HashMap.
    for (int i = 0; i < pairs.length; i += 2) {
      // Copied into a local that is effectively final so the lambda can capture it; the lambda
      // could not capture pairs[i + 1] while i keeps changing.
      String value = pairs[i + 1];
      // For example ("format", "dd.MM.yyyy") is stored as parameter.format, while
      // ("export.locale", "de") keeps its own key.
      context.put(pairs[i].startsWith("export.") ? pairs[i] : "parameter." + pairs[i], () -> value);
    }
    return context;
  }

  static String name(String contentId, String... pairs) {
    // The module is cast to the concrete placeholder type, so a module of another type under this
    // key fails with ClassCastException.
    return ((StateNamePlaceholder) host.getModule("workflow-state-name")).render(context(contentId, pairs));
  }

  @Test
  void rendersTheStateNameOfTheExportedRevision() {
    assertEquals("Review", name("20"));
    // older revisions: the published state when it is on that revision, else the newest before it
    assertEquals("Published", name("22"));
    assertEquals("Draft", name("21"));
    // Id 11 and the non-numeric "x" fall back to alternateText. Id 100 without alternateText
    // renders as the empty string, so the fallback is empty unless it is set.
    assertEquals("none", name("11", "alternateText", "none"));
    assertEquals("none", name("x", "alternateText", "none"));
    assertEquals("", name("100"));
  }

  @Test
  void rendersTheStateComment() {
    StateCommentPlaceholder placeholder = (StateCommentPlaceholder) host.getModule("workflow-state-comment");
    assertEquals("check", placeholder.render(context("20")));
    assertEquals("ok", placeholder.render(context("22")));
    assertEquals("none", placeholder.render(context("30", "alternateText", "none")));
  }

  @Test
  void rendersTheStateDateInTheGivenFormatAndLocale() {
    StateDatePlaceholder placeholder = (StateDatePlaceholder) host.getModule("workflow-state-date");
    // The format is a date pattern: 02.01.2026 is 2 January 2026, and with export.locale de the
    // month name comes out in German.
    assertEquals("02.01.2026", placeholder.render(context("10", "format", "dd.MM.yyyy")));
    assertEquals("Januar", placeholder.render(context("10", "format", "MMMM", "export.locale", "de")));
    // With no format, only the first ten characters are checked, a yyyy-MM-dd prefix; whatever the
    // default format appends after that is left open.
    assertEquals("2026-01-02", placeholder.render(context("10")).substring(0, 10));
    assertEquals("none", placeholder.render(context("100", "alternateText", "none")));
    // A pattern the formatter rejects surfaces as IllegalArgumentException instead of being
    // replaced by alternateText.
    assertThrows(IllegalArgumentException.class, () -> placeholder.render(context("10", "format", "yyyy-qq")));
  }

  @Test
  void rendersTheContentVersionOfTheState() {
    StateContentVersionPlaceholder placeholder = (StateContentVersionPlaceholder) host.getModule("workflow-state-content-version");
    assertEquals("3", placeholder.render(context("20")));
    assertEquals("1", placeholder.render(context("21")));
    assertEquals("none", placeholder.render(context("11", "alternateText", "none")));
  }

  @Test
  void rendersTheStateDescriptionOfTheFirstActiveWorkflow() {
    StateDescriptionPlaceholder placeholder = (StateDescriptionPlaceholder) host.getModule("workflow-state-description");
    assertEquals("Under review", placeholder.render(context("20")));
    // the live current state, whatever revision is exported
    assertEquals("Under review", placeholder.render(context("21")));
    assertEquals("none", placeholder.render(context("10", "alternateText", "none")));
    assertEquals("none", placeholder.render(context("30", "alternateText", "none")));
  }

  @Test
  void rendersPublicOrDraftText() {
    StatePublishedPlaceholder placeholder = (StatePublishedPlaceholder) host.getModule("workflow-state-published");
    assertEquals("Public", placeholder.render(context("22")));
    assertEquals("Draft", placeholder.render(context("20")));
    // publicText replaces the default "Public", but an empty publicText is treated as unset rather
    // than rendering nothing.
    assertEquals("Out", placeholder.render(context("22", "publicText", "Out")));
    assertEquals("Public", placeholder.render(context("22", "publicText", "")));
    assertEquals("Work", placeholder.render(context("20", "draftText", "Work")));
    assertEquals("none", placeholder.render(context("100", "alternateText", "none")));
  }

  @Test
  void rendersTheChosenAttributeOfTheStateUser() {
    StateUserPlaceholder placeholder = (StateUserPlaceholder) host.getModule("workflow-state-user");
    assertEquals("Ed Itor", placeholder.render(context("20")));
    assertEquals("k1", placeholder.render(context("20", "display", "key")));
    assertEquals("editor", placeholder.render(context("20", "display", "name")));
    assertEquals("ed@test", placeholder.render(context("20", "display", "email")));
    // The display value is matched case-sensitively. "Email" is not recognised and falls back to
    // the full name, the same output as with no display parameter.
    assertEquals("Ed Itor", placeholder.render(context("20", "display", "Email")));
    assertEquals("vi@test", placeholder.render(context("22", "display", "email")));
    assertEquals("none", placeholder.render(context("30", "alternateText", "none")));
  }
}
