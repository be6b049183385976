// Stand-in for Confluence's ConfluenceUser: a user with a key, held in memory.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public class ConfluenceUser implements User {

  private final String key;
  private final String name;
  private final String fullName;
  private final String email;

  public ConfluenceUser(String key, String name, String fullName, String email) {
    this.key = key;
    this.name = name;
    this.fullName = fullName;
    this.email = email;
  }

  /**
   * Returns a String here; Confluence's ConfluenceUser returns a UserKey.
   */
  public String getKey() { return key; }
  public String getName() { return name; }
  public String getFullName() { return fullName; }
  public String getEmail() { return email; }
}
