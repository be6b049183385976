// Stand-in for Confluence's macro manager: imported by the plug-in, no member called.
package com.atlassian.confluence.macro.xhtml;

public class MacroManager {
}
