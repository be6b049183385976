// Stand-in for the export runtime's ConfluenceContentTransformationHandler: passed through, no member called.
package com.k15t.scroll.runtime.confluence.content.transform;

import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

public interface ConfluenceContentTransformationHandler extends ContentTransformationHandler {
}
