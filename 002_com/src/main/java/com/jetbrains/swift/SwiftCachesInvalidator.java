/*
 * Clears the Swift symbol cache whenever the IDE's invalidate-caches hook runs.
 */
package com.jetbrains.swift;

import com.intellij.ide.caches.CachesInvalidator;
import com.jetbrains.swift.symbols.SwiftCacheBuilder;

public class SwiftCachesInvalidator extends CachesInvalidator {
  @Override
  public void invalidateCaches() {
    SwiftCacheBuilder.invalidate();
  }
}
