// Stand-in for Confluence's UserAccessor: the users, in memory.
package com.atlassian.confluence.user;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAccessor {

  private final Map<String, ConfluenceUser> byName = new LinkedHashMap<>();

  public void add(ConfluenceUser user) {
    byName.put(user.getName(), user);
  }

  public ConfluenceUser getUserByName(String name) {
    return byName.get(name);
  }
}
