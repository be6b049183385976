/*
 * Export placeholder that prints information about the user who moved the page into its applicable
 * workflow state. The display parameter chooses key, name, full name or email. The user name
 * recorded on the state is resolved to a Confluence user, and a missing page, state or user gives
 * the alternateText parameter. getPlaceholderSpec builds its allowed display values from the same
 * constants render switches on.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.Activity;

import java.util.Map;
import java.util.function.Supplier;

public class StateUserPlaceholder extends AbstractStatePlaceholder {

  /**
   * Display option values shared by the switch in getUserInfo and the spec's allowedValues;
   * renaming one changes both.
   */
  private static final String KEY_OPTION = "key";
  private static final String NAME_OPTION = "name";
  private static final String FULL_NAME_OPTION = "fullName";
  private static final String EMAIL_OPTION = "email";

  private final UserAccessor userAccessor;

  public StateUserPlaceholder(UserAccessor userAccessor, PageManager pageManager, StateService stateService) {
    super(stateService, pageManager);
    this.userAccessor = userAccessor;
  }

  public String render(Map<String, Supplier<String>> context) {
    // The value is never null, since it falls back to fullName, so the switch below cannot receive
    // null.
    String displayOption = getContextValue(context, "parameter.display", FULL_NAME_OPTION);

    // If the user name cannot be resolved to a user, or the chosen field is null (for example a
    // user without an email), the chain ends empty and the alternate text is printed.
    return getCurrentState(context)
      .map(Activity::getUserName)
      .map(userAccessor::getUserByName)
      .map(u -> getUserInfo(u, displayOption))
      .orElse(getContextValue(context, "parameter.alternateText", ""));
  }

  private String getUserInfo(ConfluenceUser user, String displayOption) {
    // An unrecognized display value is handled like fullName by falling through to the default
    // branch.
    switch (displayOption) {
      case KEY_OPTION:
        return user.getKey().toString();
      case NAME_OPTION:
        return user.getName();
      case EMAIL_OPTION:
        return user.getEmail();
      case FULL_NAME_OPTION:
      default:
        return user.getFullName();
    }
  }

  /**
   * Each allowedValues entry is built from the option constants, so the editor offers exactly the
   * values the switch handles.
   */
  public String getPlaceholderSpec() {
    //language = JSON
    return "{"
           + "    \"version\": \"1\","
           + "    \"metadata\": {"
           + "        \"title\": \"Workflow State User\","
           + "        \"description\": \"The user who transitioned the root page into its current workflow state\","
           + "        \"display\": \"inline\","
           + "        \"category\": \"current-page\""
           + "    },"
           + "    \"parameters\": ["
           + "        {"
           + "            \"key\": \"display\","
           + "            \"title\": \"Display\","
           + "            \"description\": \"What user information to show\","
           + "            \"type\": \"enum\","
           + "            \"defaultValue\": \"" + FULL_NAME_OPTION + "\","
           + "            \"allowedValues\": ["
           + "                {"
           + "                    \"key\": \"" + KEY_OPTION + "\","
           + "                    \"title\": \"Key\""
           + "                },"
           + "                {"
           + "                    \"key\": \"" + NAME_OPTION + "\","
           + "                    \"title\": \"Name\""
           + "                },"
           + "                {"
           + "                    \"key\": \"" + FULL_NAME_OPTION + "\","
           + "                    \"title\": \"Full Name\""
           + "                },"
           + "                {"
           + "                    \"key\": \"" + EMAIL_OPTION + "\","
           + "                    \"title\": \"Email\""
           + "                }"
           + "            ]"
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
