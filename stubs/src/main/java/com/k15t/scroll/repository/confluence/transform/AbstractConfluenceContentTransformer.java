// Replacement for the bundled repository library's AbstractConfluenceContentTransformer: renders content bodies for the export.
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;

import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractConfluenceContentTransformer {

  @Autowired
  private XhtmlContent xhtmlContent;

  /**
   * Renders the page's body for the mode: EXCERPT renders only the body of the page's excerpt macro
   * (empty without one), FULL_NO_LAYOUT_PROCESSING turns page-layout processing off, and the plain
   * modes give the rendered text.
   */
  public String transform(AbstractPage page, ContentMode mode, ContentTransformationHandler handler, Repository repository,
      Map<String, Object> transformContext) throws ContentTransformationException {
    boolean excerpt = mode == ContentMode.EXCERPT || mode == ContentMode.EXCERPT_PLAIN;
    String storage = excerpt ? getExcerpt(page.getBodyAsString()) : page.getBodyAsString();
    String view = convertStorageToView(storage, new ConversionContext(page), asConfluenceHandler(handler),
        mode != ContentMode.FULL_NO_LAYOUT_PROCESSING, transformContext);
    return mode == ContentMode.FULL_PLAIN || mode == ContentMode.EXCERPT_PLAIN ? Jsoup.parse(view).text() : view;
  }

  /** Renders a storage fragment in the context of the page. */
  public String transformFragment(String storage, AbstractPage page, Repository repository, ContentTransformationHandler handler,
      Map<String, Object> transformContext) throws ContentTransformationException {
    return convertStorageToView(storage, new ConversionContext(page), asConfluenceHandler(handler), true, transformContext);
  }

  protected String convertStorageToView(String content, ConversionContext conversionContext, ConfluenceContentTransformationHandler handler,
      boolean pageLayoutProcessingEnabled, Map<String, Object> transformContext) {
    conversionContext.setProperty("pageLayoutProcessingEnabled", pageLayoutProcessingEnabled);
    return xhtmlContent.convertStorageToView(content, conversionContext);
  }

  private static String getExcerpt(String storage) {
    Document document = Jsoup.parse(storage, "", Parser.xmlParser());
    document.outputSettings().prettyPrint(false);
    for (Element macro : document.getElementsByTag("ac:structured-macro")) {
      for (Element child : macro.children()) {
        if (macro.attr("ac:name").equals("excerpt") && child.tagName().equals("ac:rich-text-body")) {
          return child.html();
        }
      }
    }
    return "";
  }

  private static ConfluenceContentTransformationHandler asConfluenceHandler(ContentTransformationHandler handler) {
    return handler instanceof ConfluenceContentTransformationHandler ? (ConfluenceContentTransformationHandler) handler : null;
  }
}
