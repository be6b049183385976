// Stand-in for the web resource manager's PageBuilderService: imported by the plug-in, no member called.
package com.atlassian.webresource.api.assembler;

public class PageBuilderService {
}
