/*
 * Clears the shared Swift module IO cache when the IDE invalidates its caches, calling invalidate
 * with false.
 */
package com.jetbrains.swift;

import com.intellij.ide.caches.CachesInvalidator;
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache;

public class SwiftCachesInvalidator extends CachesInvalidator {
	@Override
	public void invalidateCaches() {
		SwiftModuleIOCache.getInstance().invalidate(false);
	}
}
