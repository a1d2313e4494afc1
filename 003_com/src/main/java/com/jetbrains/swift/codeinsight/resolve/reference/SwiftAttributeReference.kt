/*
 * A name-based reference to an attribute type that is not tied to a PSI element. It holds the
 * interned name, the attribute kind, the project, an optional virtual file and inlined generic
 * arguments. doMultiResolve builds a SwiftAttributeResolverProcessor from these values and runs it
 * over global scope. The PsiFile context is looked up from the virtual file and feeds both the
 * search place and the access-control context. Equality and hashing ignore the generic arguments.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContextFile
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAttributeResolverProcessor
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftProjectAndVirtualFileOwner
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.getInlinedListOfSwiftType
import com.jetbrains.swift.symbols.impl.inline

class SwiftAttributeReference(text: String,
                              private val kind: SwiftAttributeKind,
                              private val project: Project,
                              private val containingFile: VirtualFile?,
                              genericArguments: List<SwiftType> = emptyList()) :
  SwiftReference<SwiftTypeSymbol>, SwiftProjectAndVirtualFileOwner, SwiftGenericReferenceInfo {
  override fun getText(): String = text
  override fun getProject(): Project = project
  override fun getContainingFile(): VirtualFile? = containingFile

  /**
   * Looks the file up through PsiManager on each call; this yields null when there is no virtual
   * file or no PSI file for it.
   */
  override fun getContext(): PsiFile? = containingFile?.let { virtualFile -> PsiManager.getInstance(project).findFile(virtualFile) }

  /**
   * With no PsiFile context, for example when containingFile is null, access checks use the global
   * context.
   */
  override fun getAccessControlContext(): SwiftAccessControlContext {
    val context = context
    return if (context != null) SwiftAccessControlContextFile(context) else SwiftAccessControlContext.GLOBAL_CONTEXT
  }

  /**
   * Interned so that repeated attribute names can share one string instance.
   */
  private val text = OCNamesInterner.intern(text)

  // Stored in inlined form; compared by identity against SwiftType.EMPTY_ARRAY to detect explicit generics
  private val genericArguments = genericArguments.inline()

  override val explicitGenericArguments: List<SwiftType> get() = genericArguments.getInlinedListOfSwiftType()

  override val hasExplicitGenerics: Boolean get() = genericArguments !== SwiftType.EMPTY_ARRAY

  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftTypeSymbol>): Boolean {
    // The searched name comes from the result processor, which is given this reference, rather
    // than being read from text directly.
    val name = resultProcessor.getName(this)

    // The place and access-control context are both derived from the same looked-up PsiFile, so a
    // missing file affects both.
    val processor = SwiftAttributeResolverProcessor(name, kind, SwiftPlace.of(context, project), this, false, accessControlContext)

    processGlobal(processor, true)
    return resultProcessor.process(processor.results)
  }

  /**
   * Generic arguments are not compared, so references that differ only in their generics are
   * equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as SwiftAttributeReference

    if (project != other.project) return false
    if (containingFile != other.containingFile) return false
    if (kind != other.kind) return false
    if (text != other.text) return false

    return true
  }

  /**
   * Combines the same four fields as equals, in the same order, with a multiplier of 31; a null
   * file contributes 0. Both methods must keep the same field set.
   */
  override fun hashCode(): Int {
    var result = project.hashCode()
    result = 31 * result + (containingFile?.hashCode() ?: 0)
    result = 31 * result + kind.hashCode()
    result = 31 * result + text.hashCode()
    return result
  }
}
