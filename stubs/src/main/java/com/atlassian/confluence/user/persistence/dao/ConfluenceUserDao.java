// Stand-in for Confluence's user data access object: imported by the plug-in, no member called.
package com.atlassian.confluence.user.persistence.dao;

public class ConfluenceUserDao {
}
