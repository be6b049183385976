// Stand-in for Atlassian User's User.
package com.atlassian.user;

public interface User {

  String getName();

  String getFullName();

  String getEmail();
}
