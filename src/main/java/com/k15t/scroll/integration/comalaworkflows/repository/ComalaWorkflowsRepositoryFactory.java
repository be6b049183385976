/*
 * Spring component that builds workflow-aware repositories for a space key and advertises their
 * two configuration properties. `createRepository` returns null unless at least one of the two
 * property keys is present and the space exists with a workflow present. Property values are
 * parsed strictly: an absent key means false, and an unknown value throws `RepositoryException`.
 * Each new repository is autowired and then initialized, which triggers its `@PostConstruct`
 * method so that its link resolver exists before first use.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.repository.confluence.SimpleRepositoryProperty;
import com.k15t.scroll.repository.confluence.SimpleRepositoryPropertyValue;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class ComalaWorkflowsRepositoryFactory implements RepositoryFactory {

  /**
   * Property keys; they are read in `createRepository` and offered in `getAvailableProperties`.
   */
  private static final String STATE_PROPERTY_KEY = "comala-workflows:state";
  private static final String SHOW_WORKFLOW_PAGE_SECTIONS_PROPERTY_KEY = "comala-workflows:show-workflow-page-sections";

  private static final String PUBLISHED_STATE_PROPERTY_VALUE_NAME = "Published";
  /**
   * The only accepted value for the state property; the display name "Published" next to it is not
   * an accepted value.
   */
  private static final String PUBLISHED_STATE_PROPERTY_VALUE = "{published}";
  private static final String TRUE_PROPERTY_VALUE = "true";
  private static final String TRUE_PROPERTY_VALUE_NAME = "True";
  private static final String FALSE_PROPERTY_VALUE = "false";
  private static final String FALSE_PROPERTY_VALUE_NAME = "False";

  @Autowired
  private SpaceManager spaceManager;

  @Autowired
  private AutowireCapableBeanFactory autowireCapableBeanFactory;

  @Autowired
  private ComalaWorkflowsHelper workflowsHelper;

  @Override
  public Repository createRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException {
    // Example: the map {show-workflow-page-sections = "true"} alone passes this check and gives a
    // repository that is not published-only but does show sections.
    if (properties.containsKey(STATE_PROPERTY_KEY) || properties.containsKey(SHOW_WORKFLOW_PAGE_SECTIONS_PROPERTY_KEY)) {
      Space space = spaceManager.getSpace(repositoryKey);
      if (space != null && workflowsHelper.isWorkflowPresent(space)) {
        boolean publishedOnly = getStateProperty(properties);
        boolean showWorkflowPageSections = getShowWorkflowPageSections(properties);

        // Initializing the repository after autowiring runs its `initialize` method, which needs
        // the injected managers.
        ComalaWorkflowsRepository repository = new ComalaWorkflowsRepository(space, publishedOnly, showWorkflowPageSections, properties);
        autowireCapableBeanFactory.autowireBean(repository);
        autowireCapableBeanFactory.initializeBean(repository, "comalaWorkflowsRepository");
        return repository;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public List<RepositoryProperty> getAvailableProperties(String repositoryKey) {
    // Returns null when the space is missing or has no workflow, matching the check in
    // `createRepository`.
    Space space = spaceManager.getSpace(repositoryKey);
    if (space != null && workflowsHelper.isWorkflowPresent(space)) {
      SimpleRepositoryPropertyValue finalStateValue =
          new SimpleRepositoryPropertyValue(PUBLISHED_STATE_PROPERTY_VALUE, PUBLISHED_STATE_PROPERTY_VALUE_NAME);

      // The published value is both the default and the only option.
      SimpleRepositoryProperty state =
          new SimpleRepositoryProperty(STATE_PROPERTY_KEY, finalStateValue, Collections.singletonList(finalStateValue));

      SimpleRepositoryPropertyValue trueValue = new SimpleRepositoryPropertyValue(TRUE_PROPERTY_VALUE, TRUE_PROPERTY_VALUE_NAME);
      SimpleRepositoryPropertyValue falseValue = new SimpleRepositoryPropertyValue(FALSE_PROPERTY_VALUE, FALSE_PROPERTY_VALUE_NAME);

      // False is the default, and the options are listed with false first.
      SimpleRepositoryProperty showWorkflowPageSections = new SimpleRepositoryProperty(SHOW_WORKFLOW_PAGE_SECTIONS_PROPERTY_KEY,
          falseValue, Arrays.asList(falseValue, trueValue));

      return Arrays.asList(state, showWorkflowPageSections);
    } else {
      return null;
    }
  }

  private boolean getStateProperty(Map<String, Object> properties) {
    // A value that is not a `String` makes the cast below throw `ClassCastException`.
    Object value = properties.get(STATE_PROPERTY_KEY);
    if (value == null) {
      return false;
    } else{
      // The string switch matches exact text, so "{published}" returns true, while "Published" or
      // "{Published}" throws `RepositoryException`.
      switch ((String) value) {
        case PUBLISHED_STATE_PROPERTY_VALUE:
          return true;
        default:
          throw new RepositoryException("Invalid value for property '" + STATE_PROPERTY_KEY + "': " + value);
      }
    }
  }

  private boolean getShowWorkflowPageSections(Map<String, Object> properties) {
    // Absent means false, "true" and "false" map directly, and any other text, such as "True",
    // throws `RepositoryException`.
    Object value = properties.get(SHOW_WORKFLOW_PAGE_SECTIONS_PROPERTY_KEY);
    if (value == null) {
      return false;
    } else {
      switch ((String) value) {
        case TRUE_PROPERTY_VALUE:
          return true;
        case FALSE_PROPERTY_VALUE:
          return false;
        default:
          throw new RepositoryException("Invalid value for property '" + SHOW_WORKFLOW_PAGE_SECTIONS_PROPERTY_KEY + "': " + value);
      }
    }
  }

}
