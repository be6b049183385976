// Stand-in for Confluence's Permission.
package com.atlassian.confluence.security;

public enum Permission {
  VIEW, EDIT
}
