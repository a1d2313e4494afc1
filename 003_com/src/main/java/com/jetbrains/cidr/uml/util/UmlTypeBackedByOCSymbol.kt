/*
 * Lets a UML type that wraps an OCSymbol report its containing file by delegating to that symbol.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.uml.UmlDiagramSeed

internal interface UmlTypeBackedByOCSymbol : UmlDiagramSeed.UmlType, UmlDiagramSeed.InFileScope {
    val symbol: OCSymbol

    override val containingFile: VirtualFile?
        get() = symbol.containingFile
}
