// Stand-in for the export runtime's ContentPermission.
package com.k15t.scroll.runtime.api.content.permission;

public enum ContentPermission {
  VIEW, EDIT
}
