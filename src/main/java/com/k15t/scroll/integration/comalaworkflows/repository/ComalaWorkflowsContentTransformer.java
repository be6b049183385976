package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.comalatech.workflow.WorkflowService;
import com.k15t.scroll.repository.confluence.transform.AbstractConfluenceContentTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * {@link AbstractConfluenceContentTransformer} implementation that renders content with Comala Workflows options: rendering the
 * published view and adding the workflow header and footer.
 *
 * <p>The options are passed in the transform context
 * ({@link #TRANSFORM_TO_PUBLISHED_PARAM} and {@link #SHOW_WORKFLOW_PAGE_SECTIONS_PARAM}).
 */
@Component
public class ComalaWorkflowsContentTransformer extends AbstractConfluenceContentTransformer {

    /**
     * The keys are prefixed with the class name so they cannot clash with other entries in the
     * shared transform context.
     */
    static final String TRANSFORM_TO_PUBLISHED_PARAM = ComalaWorkflowsContentTransformer.class.getName() + ":published-only";
    static final String SHOW_WORKFLOW_PAGE_SECTIONS_PARAM = ComalaWorkflowsContentTransformer.class.getName() + ":show-workflow-page-sections";
    private static final String SKIP_TRANSFORM_TO_PUBLISHED_COMALA_OPT = "com.comala.workflows:skip-transform-to-published";

    @Autowired
    private WorkflowService workflowService;

    @Override
    protected String convertStorageToView(
            String content,
            ConversionContext conversionContext,
            ConfluenceContentTransformationHandler handler,
            boolean pageLayoutProcessingEnabled,
            Map<String, Object> transformContext
    ) {
        // A missing or non-Boolean value counts as false.
        boolean transformToPublished = Boolean.TRUE.equals(transformContext.get(TRANSFORM_TO_PUBLISHED_PARAM));
        boolean showWorkflowPageSection = Boolean.TRUE.equals(transformContext.get(SHOW_WORKFLOW_PAGE_SECTIONS_PARAM));

        if (transformToPublished) {
            // This is set only when the published view is requested. It is never set to false
            // here.
            conversionContext.setProperty("releaseview", true);
        }

        // tell Comala Workflows to skip its own transformation to the published version, both as request attribute
        // (restored afterwards) and as conversion context property
        try (Restorer<String, Object> restorer = RequestUtil.createRequestAttributeRestorer()) {
            // The request attribute is set before rendering, because rendering runs inside this
            // block. The restorer puts the previous attribute back on close, even when rendering
            // throws. The conversion context property is not reverted.
            restorer.set(SKIP_TRANSFORM_TO_PUBLISHED_COMALA_OPT, true);
            conversionContext.setProperty(SKIP_TRANSFORM_TO_PUBLISHED_COMALA_OPT, true);

            String result = super.convertStorageToView(content, conversionContext, handler, pageLayoutProcessingEnabled, transformContext);
            if (showWorkflowPageSection) {
                // Header and footer are fetched after the body for the entity being converted.
                // transformToPublished selects the published variants.
                Map<String, String> elements = workflowService.getWorkflowHtmlElements(conversionContext.getEntity(), transformToPublished);
                String header = HtmlUtil.defaultIfHtmlBlank(elements.get("header"));
                String footer = HtmlUtil.defaultIfHtmlBlank(elements.get("footer"));
                // The order is fixed: header, rendered body, footer.
                result = header + result + footer;
            }

            return result;
        }
    }

}
