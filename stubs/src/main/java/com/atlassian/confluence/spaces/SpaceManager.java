// Stand-in for Confluence's SpaceManager: the spaces, in memory.
package com.atlassian.confluence.spaces;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpaceManager {

  private final Map<String, Space> byKey = new LinkedHashMap<>();

  public void add(Space space) {
    byKey.put(space.getKey(), space);
  }

  public Space getSpace(String key) {
    return byKey.get(key);
  }
}
