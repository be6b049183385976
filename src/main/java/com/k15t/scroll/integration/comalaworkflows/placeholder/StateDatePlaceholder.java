/*
 * Export placeholder that prints when the page entered its applicable workflow state, formatted
 * with a Joda pattern and the export locale. Without a page or state it prints the alternateText
 * parameter. getPlaceholderSpec advertises the format parameter with the same default pattern that
 * render falls back to.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.Activity;

import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class StateDatePlaceholder extends AbstractStatePlaceholder {

  private static final String PARAM_KEY_FORMAT = "format";
  /**
   * Used both as render's fallback and as the spec's advertised defaultValue, so editing it
   * changes both.
   */
  private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  /**
   * Used when the export context carries no locale.
   */
  private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

  public StateDatePlaceholder(PageManager pageManager, StateService stateService) {
    super(stateService, pageManager);
  }

  /**
   * A malformed format parameter makes DateTimeFormat.forPattern throw IllegalArgumentException,
   * which propagates out of render.
   */
  public String render(Map<String, Supplier<String>> context) {
    // The pattern is never null here, since the lookup falls back to the default pattern; the
    // later defaultString call therefore only repeats that fallback.
    String pattern = getContextValue(context, "parameter." + PARAM_KEY_FORMAT, DEFAULT_DATE_FORMAT);
    // The locale arrives as a language tag such as "de" and affects localized fields, for example
    // month names printed by a "MMMM" pattern.
    Locale locale = Locale.forLanguageTag(getContextValue(context, "export.locale", DEFAULT_LOCALE.toLanguageTag()));
    // The activity date is wrapped in a Joda DateTime in the JVM's default time zone, so the
    // printed time depends on that zone.
    return getCurrentState(context)
        .map(Activity::getDate)
        .map(DateTime::new)
        .map(date -> DateTimeFormat.forPattern(StringUtils.defaultString(pattern, DEFAULT_DATE_FORMAT)).withLocale(locale).print(date))
        .orElse(getContextValue(context, "parameter.alternateText", ""));
  }


  public String getPlaceholderSpec() {
    return "{"
        + "    \"version\": \"1\","
        + "    \"metadata\": {"
        + "        \"title\": \"Workflow State Date\","
        + "        \"description\": \"The date when the root page was transitioned into the current workflow state\","
        + "        \"display\": \"inline\","
        + "        \"category\": \"current-page\""
        + "    },"
        + "    \"parameters\": ["
        + "        {"
        + "            \"key\": \"format\","
        + "            \"title\": \"Format\","
        + "            \"description\": \"The output format of the date\","
        + "            \"type\": \"string\","
        + "            \"defaultValue\": \"" + DEFAULT_DATE_FORMAT + "\""
        + "        },"
        + "        {"
        + "             \"key\": \"alternateText\","
        + "             \"title\": \"Alternate Text\","
        + "             \"description\": \"The text to show if Comala workflow is not defined\","
        + "             \"type\": \"string\","
        + "             \"defaultValue\": \"\""
        + "        }"
        + "    ]"
        + "}";
  }
}
