/*
 * Holds the results gathered by AppCodePrebuildDataGenerator and turns them into SourceKit compile
 * arguments: derived file paths, then module map arguments, then search paths for the products
 * directory, in that order.
 */
package com.jetbrains.swift.sourcekitd.prebuild

import com.jetbrains.swift.codeinsight.highlighting.PrebuildInfo
import com.jetbrains.swift.compileArgumentsFromModuleMapFiles
import java.io.File

internal class AppCodePrebuildDataGeneratorInfo(
    val prebuildInfo: PrebuildInfo
) : SourceKitDataGeneratorInfo {
    val derivedFiles: MutableList<File> = mutableListOf()
    val moduleMaps: MutableSet<File> = mutableSetOf()
    /**
     * Set during collection; while it is null, no search-path arguments are produced.
     */
    var productsBuildPath: String? = null

    override fun getCompileArguments(): List<String> =
        buildList {
            addAll(derivedFilesCompileArguments)
            addAll(moduleMapsCompileArguments)
            addAll(productsBuildPathArguments)
        }

    private val derivedFilesCompileArguments: List<String>
        get() = derivedFiles.mapNotNull { it.canonicalPath }

    private val moduleMapsCompileArguments: List<String>
        get() = compileArgumentsFromModuleMapFiles(moduleMaps.asSequence())

    private val productsBuildPathArguments: List<String>
        get() {
            return productsBuildPath
                ?.let {
                    // For a path /p this yields 12 strings, adding /p as a header (-I) and
                    // framework (-F) search path, once for clang through -Xcc and once for Swift
                    // itself.
                    listOf(
                        "-Xcc", "-I", "-Xcc", it,
                        "-I", it,
                        "-Xcc", "-F", "-Xcc", it,
                        "-F", it
                    )
                }
                ?: emptyList()
        }
}
