// Part of the example host: loads a data file into the Confluence and Comala Workflows stand-ins.
package example;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.model.AttachmentVersion;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;
import com.comalatech.workflow.template.LinkedTemplateManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The data file: users, spaces with their grants and workflows, pages and blog posts with their
 * versions, attachments and workflow states, and the base URL. The last version of a content or
 * attachment is the current one and takes its id; older versions have ids of their own.
 */
class ExampleData {

  String baseUrl = "http://localhost:8090";
  List<UserData> users = new ArrayList<>();
  List<SpaceData> spaces = new ArrayList<>();
  List<ContentData> pages = new ArrayList<>();
  List<ContentData> blogPosts = new ArrayList<>();

  static class UserData {
    String key, name, fullName, email;
  }

  static class SpaceData {
    String key, name;
    Long homePage;
    VersionData description;
    List<String> teamLabels = new ArrayList<>(), viewers = new ArrayList<>(), editors = new ArrayList<>();
    boolean anonymousView;
    List<WorkflowData> workflows = new ArrayList<>(), linkedTemplates = new ArrayList<>();
  }

  static class WorkflowData {
    String name;
    Map<String, String> states = new HashMap<>();
  }

  static class ContentData {
    long id;
    String space, title, creator;
    Long parent;
    int position;
    boolean deleted, draft;
    List<String> labels = new ArrayList<>(), activeWorkflows = new ArrayList<>();
    List<VersionData> versions = new ArrayList<>();
    List<AttachmentData> attachments = new ArrayList<>();
    List<StateData> states = new ArrayList<>();
  }

  static class VersionData {
    long id;
    int version = 1;
    String body = "", comment, modifier, date;
  }

  static class AttachmentData {
    long id;
    String file;
    List<VersionData> versions = new ArrayList<>();
  }

  static class StateData {
    String name, comment, user, date;
    int version;
    boolean published;
    Map<String, Integer> attachments = new HashMap<>();
  }

  static ExampleData read(Path file) throws IOException {
    try (Reader reader = Files.newBufferedReader(file)) {
      return new Gson().fromJson(reader, ExampleData.class);
    }
  }

  /**
   * Fills the stand-ins of the host with this data.
   */
  void load(ExampleHost host) {
    UserAccessor userAccessor = host.service(UserAccessor.class);
    users.forEach(u -> userAccessor.add(new ConfluenceUser(u.key, u.name, u.fullName, u.email)));
    Map<String, Space> spacesByKey = new HashMap<>();
    Map<String, Workflow> workflowsByName = new HashMap<>();
    for (SpaceData data : spaces) {
      Space space = new Space(data.key, data.name);
      spacesByKey.put(data.key, space);
      host.service(SpaceManager.class).add(space);
      if (data.description != null) {
        SpaceDescription description = version(new SpaceDescription(), data.description, null, userAccessor);
        description.setId(data.description.id);
        description.setSpace(space);
        space.setDescription(description);
      }
      host.service(LabelManager.class).setTeamLabels(data.key, labels(data.teamLabels));
      host.service(PermissionManager.class).setGrants(data.key, data.viewers, data.editors, data.anonymousView);
      host.service(WorkflowService.class).setWorkflows(data.key, workflows(data.workflows, workflowsByName));
      host.service(LinkedTemplateManager.class).setLinkedTemplates(data.key, workflows(data.linkedTemplates, workflowsByName));
    }
    Map<Long, Page> pagesById = new HashMap<>();
    pages.forEach(data -> pagesById.put(data.id, content(Page::new, data, spacesByKey, workflowsByName, host)));
    pages.forEach(data -> {
      Page page = pagesById.get(data.id);
      page.setParent(data.parent != null ? pagesById.get(data.parent) : null);
      page.setPosition(data.position);
    });
    blogPosts.forEach(data -> content(BlogPost::new, data, spacesByKey, workflowsByName, host));
    spaces.stream().filter(data -> data.homePage != null)
        .forEach(data -> spacesByKey.get(data.key).setHomePage(pagesById.get(data.homePage)));
  }

  private static <T extends AbstractPage> T content(Supplier<T> factory, ContentData data, Map<String, Space> spaces,
      Map<String, Workflow> workflows, ExampleHost host) {
    UserAccessor userAccessor = host.service(UserAccessor.class);
    List<T> versions = versions(factory, data.id, data.versions, userAccessor);
    T current = versions.get(versions.size() - 1);
    for (AbstractPage version : versions) {
      version.setSpace(spaces.get(data.space));
      version.setTitle(data.title);
      version.setCreator(userAccessor.getUserByName(data.creator));
      version.setDeleted(data.deleted);
      version.setDraft(data.draft);
      host.service(PageManager.class).add(version);
    }
    current.setLabels(labels(data.labels));
    for (AttachmentData attachmentData : data.attachments) {
      for (Attachment version : versions(Attachment::new, attachmentData.id, attachmentData.versions, userAccessor)) {
        version.setTitle(attachmentData.file);
        version.setContainer(current);
        host.service(AttachmentManager.class).add(version);
      }
    }
    for (StateData state : data.states) {
      List<AttachmentVersion> attachmentVersions = state.attachments.entrySet().stream()
          .map(entry -> new AttachmentVersion(entry.getKey(), entry.getValue()))
          .collect(Collectors.toList());
      host.service(StateService.class).addState(data.id,
          new State(state.name, state.version, state.published, attachmentVersions, state.comment, date(state.date), state.user));
    }
    host.service(WorkflowService.class).setActiveWorkflows(data.id,
        data.activeWorkflows.stream().map(workflows::get).collect(Collectors.toList()));
    return current;
  }

  /**
   * Builds the versions of a content or attachment, oldest first. The last one is current and
   * takes the given id; each was created on the first one's date.
   */
  private static <T extends ContentEntityObject> List<T> versions(Supplier<T> factory, long id, List<VersionData> versions,
      UserAccessor userAccessor) {
    List<T> built = new ArrayList<>();
    for (VersionData data : versions) {
      T version = version(factory.get(), data, versions.get(0).date, userAccessor);
      version.setId(data.id);
      built.add(version);
    }
    T current = built.get(built.size() - 1);
    current.setId(id);
    built.forEach(version -> version.setLatestVersion(current));
    return built;
  }

  private static <T extends ContentEntityObject> T version(T version, VersionData data, String created, UserAccessor userAccessor) {
    version.setVersion(data.version);
    version.setBodyAsString(data.body);
    version.setVersionComment(data.comment);
    version.setLastModifier(userAccessor.getUserByName(data.modifier));
    version.setLastModificationDate(date(data.date));
    version.setCreationDate(date(created != null ? created : data.date));
    return version;
  }

  private static List<Workflow> workflows(List<WorkflowData> data, Map<String, Workflow> byName) {
    return data.stream().map(workflow -> byName.computeIfAbsent(workflow.name, name -> new Workflow(name,
        workflow.states.entrySet().stream()
            .map(state -> new Workflow.State(state.getKey(), state.getValue()))
            .collect(Collectors.toList()))))
        .collect(Collectors.toList());
  }

  private static List<Label> labels(List<String> names) {
    return names.stream().map(Label::new).collect(Collectors.toList());
  }

  private static Date date(String iso) {
    return iso != null ? Date.from(Instant.parse(iso)) : null;
  }
}
