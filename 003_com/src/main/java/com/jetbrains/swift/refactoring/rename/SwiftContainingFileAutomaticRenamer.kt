/*
 * Offers to rename the file holding a type along with the type: the file is the only element
 * registered, and names are compared without the file extension.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.naming.AutomaticRenamer
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftTypeDeclaration

class SwiftContainingFileAutomaticRenamer(private val type: SwiftTypeDeclaration, newName: String) : AutomaticRenamer() {
  init {
    myElements.add(type.containingFile)
    // Suggestions come from the type's old name and the new name, not from the file's current
    // name.
    suggestAllNames(type.name, newName)
  }

  override fun getDialogTitle(): String = SwiftBundle.message("rename.containing.file.dialog.title")
  override fun getDialogDescription(): String = SwiftBundle.message("rename.containing.file.dialog.description")
  override fun entityName(): String = SwiftBundle.message("rename.containing.file.entity.name")
  override fun hasAnythingToRename(): Boolean = false

  override fun canonicalNameToName(canonicalName: String, element: PsiNamedElement): String {
    // Adds back the extension of the type's file, so canonical "Bar" for Foo.swift becomes
    // "Bar.swift".
    return canonicalName + "." + FileUtilRt.getExtension(type.containingFile.name)
  }

  override fun nameToCanonicalName(name: String, element: PsiNamedElement): String {
    return FileUtilRt.getNameWithoutExtension(name)
  }
}
