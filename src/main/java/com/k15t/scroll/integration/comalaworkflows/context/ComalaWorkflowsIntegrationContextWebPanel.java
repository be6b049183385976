/*
 * Writes meta tags into a Confluence page that tell client-side scripts three things: the
 * workflows integration is installed, whether the current space has a workflow, and that viewport
 * support is on. getHtml finds the space from the render context's action, asks the helper whether
 * a workflow is present, and builds the tags; writeHtml streams that same string.
 */
package com.k15t.scroll.integration.comalaworkflows.context;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.plugin.web.model.WebPanel;
import com.k15t.scroll.integration.comalaworkflows.repository.ComalaWorkflowsHelper;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;

public class ComalaWorkflowsIntegrationContextWebPanel implements WebPanel {

  @Autowired
  private ComalaWorkflowsHelper helper;
  @Autowired
  private SpaceManager spaceManager;

  @Override
  public String getHtml(Map<String, Object> context) {
    Space space = getSpace(context);
    // Outside a space (no action, an action of another type, or neither a space nor a key) the
    // panel emits nothing, so clients see none of the flags.
    if (space == null) {
      return "";
    }

    boolean workflowPresent = helper.isWorkflowPresent(space);
    // Only the second tag varies, holding "true" or "false"; the other two are constant.
    return "<meta name=\"ajs-k15t-cxp-comala-workflows-integration-available\" content=\"true\">\n" +
        "<meta name=\"ajs-k15t-cxp-comala-workflows-available-in-space\" content=\"" + Boolean.toString(workflowPresent) + "\">" +
        "<meta name=\"ajs-k15t-cxp-comala-workflows-support-viewport\" content=\"true\">";
  }

  private Space getSpace(Map<String, Object> context) {
    return Optional.ofNullable(context.get("action"))
        .filter(action -> action instanceof ConfluenceActionSupport)
        .map(ConfluenceActionSupport.class::cast)
        .map(ConfluenceActionSupport::getWebInterfaceContext)
        .map(wic -> {
          Space space = wic.getSpace();
          String spaceKey = wic.getSpaceKey();
          // The web interface context may carry only a key, in which case the space is loaded by
          // that key.
          if (space == null && spaceKey != null) {
            space = spaceManager.getSpace(spaceKey);
          }
          return space;
        })
        .orElse(null);
  }

  @Override
  public void writeHtml(Writer writer, Map<String, Object> context) throws IOException {
    writer.write(getHtml(context));
  }
}
