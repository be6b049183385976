// Example host: starts the plug-in as Confluence and the export runtime would, on a data file, and runs one command.
package example;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.persistence.AnyTypeDao;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.web.model.WebPanel;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.template.LinkedTemplateManager;
import com.k15t.scroll.integration.comalaworkflows.ComponentImporter;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContextService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.security.Principal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the host services in memory, filled from the data file, imports into the plug-in's Spring
 * context the services that ComponentImporter's fields name, scans the plug-in's components and
 * creates the modules of atlassian-plugin.xml with autowiring.
 */
public class ExampleHost {

  private static final String PLUGIN_PACKAGE = "com.k15t.scroll.integration.comalaworkflows";
  private static final String BUNDLED_LIBRARY_PACKAGE = "com.k15t.scroll.repository.confluence";

  private final Map<Class<?>, Object> services = new HashMap<>();
  private final Map<String, Object> modules = new LinkedHashMap<>();
  private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

  public static void main(String[] args) {
    if (args.length < 2) {
      System.err.println("Usage: ExampleHost DATA_FILE COMMAND [ARGUMENTS...]; see the README for the commands.");
      System.exit(2);
    }
    try {
      ExampleHost host = start(args[0]);
      System.out.println(host.run(Arrays.copyOfRange(args, 1, args.length)));
    } catch (Exception e) {
      System.err.println(e.getClass().getSimpleName() + ": " + e.getMessage());
      System.exit(1);
    }
  }

  /**
   * Loads the data file into the host's services and starts the plug-in.
   */
  public static ExampleHost start(String dataFile) throws Exception {
    ExampleHost host = new ExampleHost();
    Element descriptor;
    try (InputStream in = ExampleHost.class.getResourceAsStream("/atlassian-plugin.xml")) {
      descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    ExampleData data = ExampleData.read(Paths.get(dataFile));
    host.createServices(data.baseUrl, getI18nLocation(descriptor));
    data.load(host);
    host.startPlugin(descriptor);
    return host;
  }

  private void createServices(String baseUrl, String i18nLocation) {
    PageManager pageManager = new PageManager();
    StateService stateService = new StateService();
    WorkflowService workflowService = new WorkflowService(stateService);
    for (Object service : Arrays.asList(pageManager, stateService, workflowService, new AttachmentManager(), new SpaceManager(),
        new LabelManager(pageManager), new UserAccessor(), new PermissionManager(), new SearchManager(pageManager),
        new CQLSearchService(pageManager, workflowService), new LinkedTemplateManager(), new XhtmlContent(),
        new ApplicationProperties(baseUrl), new I18nResolver(i18nLocation), new AnyTypeDao(), new ConfluenceUserDao(),
        new ContentPropertyManager(), new MacroManager(), new PageBuilderService(), new ContentTransformationContextService(),
        new RepositoryManager())) {
      services.put(service.getClass(), service);
    }
  }

  private static String getI18nLocation(Element descriptor) {
    NodeList resources = descriptor.getElementsByTagName("resource");
    for (int i = 0; i < resources.getLength(); i++) {
      Element resource = (Element) resources.item(i);
      if ("i18n".equals(resource.getAttribute("type"))) {
        return resource.getAttribute("location").replace('/', '.');
      }
    }
    throw new IllegalStateException("The plug-in descriptor names no i18n resource.");
  }

  private void startPlugin(Element descriptor) throws ClassNotFoundException {
    for (Field field : ComponentImporter.class.getDeclaredFields()) {
      if (field.isAnnotationPresent(ComponentImport.class)) {
        Object service = services.get(field.getType());
        if (service == null) {
          throw new IllegalStateException("The host has no service " + field.getType().getName());
        }
        context.getBeanFactory().registerSingleton(field.getName(), service);
      }
    }
    context.scan(PLUGIN_PACKAGE, BUNDLED_LIBRARY_PACKAGE);
    context.refresh();
    NodeList elements = descriptor.getChildNodes();
    for (int i = 0; i < elements.getLength(); i++) {
      if (elements.item(i) instanceof Element && ((Element) elements.item(i)).hasAttribute("class")) {
        Element module = (Element) elements.item(i);
        modules.put(module.getAttribute("key"), context.getAutowireCapableBeanFactory().createBean(Class.forName(module.getAttribute("class"))));
      }
    }
  }

  public <T> T service(Class<T> type) {
    return type.cast(services.get(type));
  }

  public <T> T getBean(Class<T> type) {
    return context.getBean(type);
  }

  public Object getModule(String key) {
    return modules.get(key);
  }

  /**
   * A request that holds attributes only, as the host binds one to the thread while it serves a call.
   */
  public static HttpServletRequest newRequest() {
    Map<String, Object> attributes = new HashMap<>();
    return (HttpServletRequest) Proxy.newProxyInstance(ExampleHost.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getAttribute":
              return attributes.get(args[0]);
            case "setAttribute":
              // The interface declares setAttribute as void, so the proxy discards the earlier
              // value that map.put returns. A null value is stored here as a key with a null
              // value, whereas the servlet API treats setAttribute with null as removeAttribute;
              // getAttribute gives null in both cases.
              return attributes.put((String) args[0], args[1]);
            case "removeAttribute":
              return attributes.remove(args[0]);
            // Every other method of the request, such as getParameter, getSession or
            // getAttributeNames, throws UnsupportedOperationException in this stub. A servlet
            // container's request implements all of HttpServletRequest, so code that reads
            // anything besides attributes fails here but would not in the running host.
            default:
              throw new UnsupportedOperationException(method.getName());
          }
        });
  }

  /**
   * Runs one command inside a request and returns what it prints.
   */
  public String run(String... command) throws Exception {
    StaticHttpContext.setRequest(newRequest());
    try {
      return execute(command[0], Arrays.asList(command).subList(1, command.length));
    } finally {
      StaticHttpContext.setRequest(null);
    }
  }

  private String execute(String name, List<String> args) throws Exception {
    switch (name) {
      case "properties":
        List<RepositoryProperty> properties = getBean(RepositoryFactory.class).getAvailableProperties(arg(args, 0));
        return properties == null ? "No repository options for space " + args.get(0) : properties.stream()
            .map(p -> p.getKey() + " (default " + p.getDefaultValue().getValue() + "): "
                + p.getValues().stream().map(v -> v.getValue() + " = " + v.getName()).collect(Collectors.joining(", ")))
            .collect(Collectors.joining("\n"));
      case "export":
        StringBuilder export = new StringBuilder();
        for (Content content = repository(args, 1).getHomePage(); content != null; content = content.getNext()) {
          export.append(describe(content)).append("\n").append(content.getContent(ContentMode.FULL)).append("\n\n");
        }
        return export.toString().trim();
      case "content":
        Content content = found(repository(args, 3).getContent(arg(args, 1)), args.get(1));
        return describe(content) + "\nprevious: " + title(content.getPrevious()) + "\nnext: " + title(content.getNext())
            + "\nancestors: " + titles(content.getAncestors()) + "\n" + content.getContent(ContentMode.valueOf(arg(args, 2)));
      case "page":
        return describe(found(repository(args, 2).getPage(arg(args, 1)), args.get(1)));
      case "blogpost":
        return describe(found(repository(args, 3).getBlogPost(arg(args, 1), LocalDate.parse(arg(args, 2))), args.get(1)));
      case "label":
        return titles(repository(args, 2).getContentByLabel(arg(args, 1)));
      case "labels":
        Repository labelled = repository(args, 1);
        return "content labels: " + labelled.getAllContentLabels() + "\nteam labels: " + labelled.getLabels();
      case "link":
        Repository linked = repository(args, 2);
        Attachment attachment = ((ReferenceResolver) linked).getAttachmentForLink(arg(args, 1));
        return attachment != null ? "attachment " + attachment.getTitle() + " revision " + attachment.getRevision()
            + " (id " + attachment.getId() + ") of " + title(attachment.getOwner())
            : describe(found(((ReferenceResolver) linked).getContentForLink(args.get(1)), args.get(1)));
      case "search":
        return titles(repository(args, 2).search(new SearchRequest(arg(args, 1), Collections.singletonList(args.get(0)))).getResults());
      case "permission":
        Repository repository = repository(args, 3);
        Principal user = "anonymous".equals(arg(args, 1)) ? null : () -> args.get(1);
        Content target = found(repository.getContent(arg(args, 2)), args.get(2));
        return "space view: " + repository.hasPermission(user, ContentPermission.VIEW)
            + "\ncontent view: " + target.hasPermission(user, ContentPermission.VIEW)
            + "\ncontent edit: " + target.hasPermission(user, ContentPermission.EDIT);
      case "placeholders":
        return modules.entrySet().stream().filter(module -> !(module.getValue() instanceof WebPanel))
            .map(module -> module.getKey() + ": " + invoke(module.getValue(), "getPlaceholderSpec"))
            .collect(Collectors.joining("\n"));
      case "placeholder":
        Object placeholder = modules.get(arg(args, 0));
        if (placeholder == null || placeholder instanceof WebPanel) {
          throw new IllegalArgumentException("No placeholder " + args.get(0));
        }
        Map<String, Supplier<String>> placeholderContext = new HashMap<>();
        placeholderContext.put("export.contentId", () -> arg(args, 1));
        for (String parameter : args.subList(2, args.size())) {
          String[] pair = parameter.split("=", 2);
          placeholderContext.put(pair[0].startsWith("export.") ? pair[0] : "parameter." + pair[0], () -> pair[1]);
        }
        return invoke(placeholder, "render", placeholderContext);
      case "panel":
        Map<String, Object> panelContext = Collections.singletonMap("action",
            new ConfluenceActionSupport(new WebInterfaceContext(null, arg(args, 0))));
        return ((WebPanel) modules.get("comala-workflows-integration-context")).getHtml(panelContext);
      default:
        throw new IllegalArgumentException("Unknown command " + name);
    }
  }

  private static String arg(List<String> args, int index) {
    if (index >= args.size()) {
      throw new IllegalArgumentException("Missing argument " + (index + 1) + "; see the README for the commands.");
    }
    return args.get(index);
  }

  /**
   * Creates the repository of the space in args[0] with the key=value properties from args[firstProperty] on.
   */
  private Repository repository(List<String> args, int firstProperty) {
    Map<String, Object> properties = new HashMap<>();
    for (String property : args.subList(Math.min(firstProperty, args.size()), args.size())) {
      String[] pair = property.split("=", 2);
      properties.put(pair[0], pair.length > 1 ? pair[1] : "");
    }
    Repository repository = getBean(RepositoryFactory.class).createRepository(arg(args, 0), properties);
    if (repository == null) {
      throw new IllegalArgumentException("No workflow repository for space " + args.get(0) + " with " + properties);
    }
    return repository;
  }

  private static Content found(Content content, String name) {
    if (content == null) {
      throw new IllegalArgumentException("Not found in the repository: " + name);
    }
    return content;
  }

  private static String describe(Content content) {
    return content.getType() + " " + content.getId() + " \"" + content.getTitle() + "\" revision " + content.getRevision()
        + (content.isHomePage() ? " (home page)" : "")
        + "\n  created " + content.getCreationDate() + " by " + content.getCreator()
        + ", modified " + content.getLastModificationDate() + " by " + content.getLastModifier()
        + ", comment: " + content.getRevisionComment()
        + "\n  url " + content.getUrl() + ", short url " + content.getShortUrl()
        + "\n  labels " + content.getLabels()
        + "\n  attachments " + content.getAttachments().stream()
        .map(a -> a.getTitle() + " revision " + a.getRevision() + " (id " + a.getId() + ")").collect(Collectors.toList())
        + "\n  parent " + title(content.getParent()) + ", children " + titles(content.getChildren());
  }

  private static String title(Content content) {
    return content != null ? "\"" + content.getTitle() + "\"" : "none";
  }

  private static String titles(List<? extends Content> contents) {
    return contents.stream().map(ExampleHost::title).collect(Collectors.joining(", ", "[", "]"));
  }

  private static String invoke(Object module, String method, Object... args) {
    try {
      Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[] {Map.class};
      return (String) module.getClass().getMethod(method, types).invoke(module, args);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
    }
  }
}
