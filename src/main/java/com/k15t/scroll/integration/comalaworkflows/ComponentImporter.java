/*
 * Declares, one annotated field per service, the host and add-on components that the plugin's
 * Spring context imports through the Atlassian Spring scanner. Beans such as the placeholders and
 * the web panel can then receive PageManager, StateService, WorkflowService, UserAccessor,
 * I18nResolver or SpaceManager by injection. The class has no methods and never reads its fields;
 * only each field's type and annotation matter. Removing a field can leave any bean that needs
 * that type without a component to inject.
 */
package com.k15t.scroll.integration.comalaworkflows;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.persistence.AnyTypeDao;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.template.LinkedTemplateManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContextService;

/**
 * Declares the host components imported into the plugin container.
 */
public class ComponentImporter {

  /**
   * The scanner imports the service whose interface matches the declared field type, so changing a
   * type changes which service is imported.
   */
  @ComponentImport
  private AnyTypeDao anyTypeDao;
  @ComponentImport
  private AttachmentManager attachmentManager;
  @ComponentImport
  private CQLSearchService cqlSearchService;
  @ComponentImport
  private ConfluenceUserDao confluenceUserDao;
  @ComponentImport
  private ContentPropertyManager contentPropertyManager;
  @ComponentImport
  private LabelManager labelManager;
  @ComponentImport
  private MacroManager macroManager;
  @ComponentImport
  private PageBuilderService pageBuilderService;
  @ComponentImport
  private PageManager pageManager;
  @ComponentImport
  private PermissionManager permissionManager;
  @ComponentImport
  private SearchManager searchManager;
  @ComponentImport
  private SpaceManager spaceManager;
  @ComponentImport
  private UserAccessor userAccessor;
  @ComponentImport
  private XhtmlContent xhtmlContent;
  /**
   * These two types come from the Scroll runtime rather than the host application, so they are
   * only available when that runtime is installed.
   */
  @ComponentImport
  private ContentTransformationContextService contentTransformationContextService;
  @ComponentImport
  private RepositoryManager repositoryManager;
  @ComponentImport
  private ApplicationProperties applicationProperties;
  @ComponentImport
  private I18nResolver i18nResolver;
  /**
   * The workflow services feed the state placeholders: StateService resolves states,
   * WorkflowService lists active workflows.
   */
  @ComponentImport
  private WorkflowService workflowService;
  @ComponentImport
  private LinkedTemplateManager linkedTemplateManager;
  @ComponentImport
  private StateService stateService;

}
