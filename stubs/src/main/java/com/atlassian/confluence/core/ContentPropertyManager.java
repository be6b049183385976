// Stand-in for Confluence's content property manager: imported by the plug-in, no member called.
package com.atlassian.confluence.core;

public class ContentPropertyManager {
}
