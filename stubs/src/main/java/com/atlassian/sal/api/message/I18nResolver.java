// Stand-in for SAL's I18nResolver: reads the plug-in's i18n bundle.
package com.atlassian.sal.api.message;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18nResolver {

  private final String bundleName;

  /**
   * @param bundleName the location of the i18n resource of the plug-in descriptor
   */
  public I18nResolver(String bundleName) {
    this.bundleName = bundleName;
  }

  /** The text for the key in the locale's bundle, or the key itself when it is missing. */
  public String getText(Locale locale, String key) {
    try {
      return ResourceBundle.getBundle(bundleName, locale).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }
}
