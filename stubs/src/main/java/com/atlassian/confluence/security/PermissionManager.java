// Stand-in for Confluence's PermissionManager: grants per space, in memory.
package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.user.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

  private final Map<String, Grants> grants = new HashMap<>();

  /**
   * Editors may view and edit, viewers may view; with anonymous view everyone may view.
   */
  public void setGrants(String spaceKey, Collection<String> viewers, Collection<String> editors, boolean anonymousView) {
    grants.put(spaceKey, new Grants(viewers, editors, anonymousView));
  }

  /**
   * The target is a space, or content of a space (a page, blog post, attachment or space description).
   */
  public boolean hasPermission(User user, Permission permission, Object target) {
    Grants spaceGrants = grants.get(getSpaceKey(target));
    if (spaceGrants == null) {
      return false;
    }
    boolean editor = user != null && spaceGrants.editors.contains(user.getName());
    if (permission == Permission.EDIT) {
      return editor;
    }
    return editor || spaceGrants.anonymousView || user != null && spaceGrants.viewers.contains(user.getName());
  }

  private static String getSpaceKey(Object target) {
    if (target instanceof Space) {
      return ((Space) target).getKey();
    } else if (target instanceof AbstractPage) {
      return ((AbstractPage) ((AbstractPage) target).getLatestVersion()).getSpaceKey();
    } else if (target instanceof Attachment) {
      return ((Attachment) target).getSpaceKey();
    } else if (target instanceof SpaceDescription) {
      return ((SpaceDescription) target).getSpace().getKey();
    }
    return null;
  }

  private static class Grants {
    final Collection<String> viewers;
    final Collection<String> editors;
    final boolean anonymousView;

    Grants(Collection<String> viewers, Collection<String> editors, boolean anonymousView) {
      this.viewers = viewers;
      this.editors = editors;
      this.anonymousView = anonymousView;
    }
  }
}
