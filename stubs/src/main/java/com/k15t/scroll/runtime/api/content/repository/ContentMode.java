// Stand-in for the export runtime's ContentMode: how a content's body is rendered.
package com.k15t.scroll.runtime.api.content.repository;

public enum ContentMode {
  FULL, FULL_NO_LAYOUT_PROCESSING, FULL_PLAIN, EXCERPT, EXCERPT_PLAIN
}
