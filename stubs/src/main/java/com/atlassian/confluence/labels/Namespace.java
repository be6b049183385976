// Stand-in for Confluence's label Namespace.
package com.atlassian.confluence.labels;

public enum Namespace {
  GLOBAL
}
