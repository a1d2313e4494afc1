/*
 * Each info supplies the compile arguments tied to the data it describes.
 */
package com.jetbrains.swift.sourcekitd.prebuild

interface SourceKitDataGeneratorInfo {
  fun getCompileArguments(): List<String>
}
