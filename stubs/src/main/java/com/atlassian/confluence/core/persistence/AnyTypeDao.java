// Stand-in for Confluence's generic data access object: imported by the plug-in, no member called.
package com.atlassian.confluence.core.persistence;

public class AnyTypeDao {
}
