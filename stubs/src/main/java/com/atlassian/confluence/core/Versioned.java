// Stand-in for Confluence's Versioned: an object with versions.
package com.atlassian.confluence.core;

public interface Versioned {

  Versioned getLatestVersion();

  boolean isLatestVersion();

  int getVersion();
}
