// Stand-in for the export runtime's RepositoryManager: imported by the plug-in, no member called.
package com.k15t.scroll.runtime.api.content.repository;

public class RepositoryManager {
}
