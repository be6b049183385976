/*
 * Export placeholder that prints one of two texts depending on whether the applicable workflow
 * state is published. The texts come from the publicText and draftText parameters or, when these
 * are blank, from localized defaults. With no page or state it prints the alternateText parameter.
 * getPlaceholderSpec declares all three parameters.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.sal.api.message.I18nResolver;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class StatePublishedPlaceholder extends AbstractStatePlaceholder {

  /**
   * Message keys looked up through I18nResolver in the export locale when a text parameter is
   * missing or empty.
   */
  private static final String I18N_KEY_DEFAULT_PUBLIC_TEXT = "com.k15t.scroll.integration.comalaworkflows.placeholder.statePublished.publicText";
  private static final String I18N_KEY_DEFAULT_DRAFT_TEXT = "com.k15t.scroll.integration.comalaworkflows.placeholder.statePublished.draftText";
  /**
   * Parameter keys read as "parameter.publicText" and "parameter.draftText"; they must stay in
   * step with the keys in the spec.
   */
  private static final String PARAM_KEY_PUBLIC_TEXT = "publicText";
  private static final String PARAM_KEY_DRAFT_TEXT = "draftText";

  private final I18nResolver i18nResolver;

  public StatePublishedPlaceholder(PageManager pageManager, StateService stateService, I18nResolver i18nResolver) {
    super(stateService, pageManager);
    this.i18nResolver = i18nResolver;
  }

  public String render(Map<String, Supplier<String>> context) {
    // The export locale picks the language of the default texts; English applies when the context
    // has none.
    Locale locale = Locale.forLanguageTag(getContextValue(context, "export.locale", Locale.ENGLISH.toLanguageTag()));
    // Only a non-empty parameter replaces the default, because the spec advertises an empty
    // defaultValue meaning "use the default". The i18n lookup still runs even when the parameter
    // is set.
    String publishedText =  Optional.ofNullable(context.get("parameter." + PARAM_KEY_PUBLIC_TEXT)).map(Supplier::get)
      .filter(StringUtils::isNotEmpty)
      .orElse(i18nResolver.getText(locale, I18N_KEY_DEFAULT_PUBLIC_TEXT));
    String notPublishedText =  Optional.ofNullable(context.get("parameter." + PARAM_KEY_DRAFT_TEXT)).map(Supplier::get)
      .filter(StringUtils::isNotEmpty)
      .orElse(i18nResolver.getText(locale, I18N_KEY_DEFAULT_DRAFT_TEXT));

    // There are three outcomes: a published state gives publishedText, an unpublished one gives
    // notPublishedText, and no page or state gives the alternate text. Unlike the two state texts,
    // an empty alternate text is kept as "".
    return getCurrentState(context)
      .map(State::isPublished)
      .map(published -> published ? publishedText : notPublishedText)
      .orElse(getContextValue(context, "parameter.alternateText", ""));
  }

  /**
   * Empty defaultValue entries for publicText and draftText rely on render treating empty as
   * unset.
   */
  public String getPlaceholderSpec() {
    return "{"
            + "    \"version\": \"1\","
            + "    \"metadata\": {"
            + "        \"title\": \"Workflow State Is Public\","
            + "        \"description\": \"Indicates whether the current workflow state of the root page is in a public state\","
            + "        \"display\": \"inline\","
            + "        \"category\": \"current-page\""
            + "    },"
            + "    \"parameters\": ["
            + "        {"
            + "            \"key\": \"publicText\","
            + "            \"title\": \"Text (Public)\","
            + "            \"description\": \"The text to show if the page is in a public state. Leave blank to use the default.\","
            + "            \"type\": \"string\","
            + "            \"defaultValue\": \"\""
            + "        },"
            + "        {"
            + "            \"key\": \"draftText\","
            + "            \"title\": \"Text (Draft)\","
            + "            \"description\": \"The text to show if the page is in a draft state. Leave blank to use the default.\","
            + "            \"type\": \"string\","
            + "            \"defaultValue\": \"\""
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
