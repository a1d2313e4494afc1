/*
 * Constructing this in CIDR-based IDEs eagerly creates the Swift module cache service.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.util.PlatformUtils

class SwiftModuleIOCacheInitializer{

  init {
    if (PlatformUtils.isCidr()) {
      SwiftModuleIOCache.getInstance()
    }
  }
}
