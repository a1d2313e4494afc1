/*
 * Pairs a SourceKit file id with a module file.
 */
package com.jetbrains.swift.sourcekitd.handlers

class SourceKitSwiftInterfaceFile(
    override val fileId: String, val moduleFile: SourceKitSwiftModuleFile
) : SourceKitFile()
