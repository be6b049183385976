/*
 * Answers content permission questions for a Spring-managed component. It maps a Principal to a
 * Confluence user by name and asks the PermissionManager. For a repository, only VIEW is checked,
 * against the repository's space. For a page or blog post, VIEW and EDIT are checked against the
 * wrapped content entity.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;

import java.security.Principal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ComalaWorkflowsRepositoryPermissionHelper {

    @Autowired
    private PermissionManager permissionManager;

    @Autowired
    private UserAccessor userAccessor;

    boolean hasPermission(ComalaWorkflowsRepository repository, Principal user, ContentPermission contentPermission) {
        User confluenceUser = getConfluenceUser(user);

        // A missing principal is refused here without asking the permission manager.
        if (user == null) {
            return false;
        }

        // Only VIEW is meaningful for a repository, and any other permission throws.
        switch (contentPermission) {
            case VIEW:
                return permissionManager.hasPermission(confluenceUser, Permission.VIEW, repository.getSpace());
            default:
                throw new IllegalArgumentException("Invalid permission type '" + contentPermission.name() + "' for repository objects.");
        }
    }

    boolean hasPermission(AbstractComalaWorkflowsRepositoryAbstractPage content, Principal user, ContentPermission contentPermission) {
        // The check runs against the entity as held by the content, which can be an older version
        // than the latest.
        ContentEntityObject ceo = content.getAbstractPage();
        User confluenceUser = getConfluenceUser(user);

        // There is no null check here, so a missing principal reaches the permission manager as a
        // null user.
        switch (contentPermission) {
            case VIEW:
                return permissionManager.hasPermission(confluenceUser, Permission.VIEW, ceo);

            case EDIT:
                return permissionManager.hasPermission(confluenceUser, Permission.EDIT, ceo);

            default:
                throw new IllegalArgumentException("Invalid permission type '" + contentPermission.name() + "' for content objects.");
        }
    }

    private User getConfluenceUser(Principal remoteUser) {
        // Looks the user up by the principal's name, and a null principal gives a null user.
        return remoteUser != null ? userAccessor.getUserByName(remoteUser.getName()) : null;
    }

}
