/*
 * A SourceKit file whose id is its virtual file path, carrying a module name, an optional group
 * and a comment flag.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile

class SourceKitSwiftModuleFile(
    val file: VirtualFile, val moduleName: QualifiedName, val groupName: String?, val strippedComments: Boolean
) : SourceKitFile() {
    override val fileId: String = file.path

    /**
     * Uses the library module file itself as the VirtualFile, with comments not stripped.
     */
    constructor(swiftLibraryModuleFile: SwiftLibraryModuleFile) : this(
        swiftLibraryModuleFile,
        swiftLibraryModuleFile.moduleName,
        swiftLibraryModuleFile.groupInfo.groupName,
        false
    )
}
