// Stand-in for Confluence's ConversionContext: the content being rendered and the render options.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.HashMap;
import java.util.Map;

public class ConversionContext {

  private final ContentEntityObject entity;
  private final Map<String, Object> properties = new HashMap<>();

  public ConversionContext(ContentEntityObject entity) {
    this.entity = entity;
  }

  public ContentEntityObject getEntity() { return entity; }
  public void setProperty(String key, Object value) { properties.put(key, value); }
  public Object getProperty(String key) { return properties.get(key); }
}
