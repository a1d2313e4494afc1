package com.jetbrains.swift.codeinsight.resolve.module

/**
 * A library module as the module caches hold it: [module] is null when the module is known to be empty or unknown
 * (so it is not read again).
 */
sealed class SwiftCachedModule {
  abstract val module: SwiftLibraryModule?

  /** Read from the prebuilt cache shipped with the product (a jar file system); never out of date. */
  class BundledCachedModule(override val module: SwiftLibraryModule?) : SwiftCachedModule() {
    override fun toString(): String = "BundledCachedModule($module)"
  }

  /**
   * Read from (or written to) the project's module cache on disk, with the time the interface text was read;
   * [content] is the text itself when it was read in this session.
   */
  class ProjectCachedModule internal constructor(
    override val module: SwiftLibraryModule?,
    val timestamp: SwiftModuleTimestamp?,
    val content: SwiftModuleContent?,
  ) : SwiftCachedModule() {
    override fun toString(): String = "ProjectCachedModule($module)"
  }
}
