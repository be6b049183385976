// Stand-in for the export runtime's ContentTransformationContextService: imported by the plug-in, no member called.
package com.k15t.scroll.runtime.confluence.content.transform;

public class ContentTransformationContextService {
}
