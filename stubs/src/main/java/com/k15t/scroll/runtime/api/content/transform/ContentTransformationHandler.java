// Stand-in for the export runtime's ContentTransformationHandler: passed through, no member called.
package com.k15t.scroll.runtime.api.content.transform;

public interface ContentTransformationHandler {
}
