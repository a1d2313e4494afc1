/*
 * Presents a Swift member as an Objective-C method symbol of a class, so its Objective-C name and
 * selectors are worked out on demand from the Swift declaration. The public constructor stores the
 * Swift member, its original selector parts and its error-parameter index. getName, getNameOrNull
 * and getSelectors all go through getObjcNameInfo, which tries the inferred method name, then
 * property accessor names, then a name rebuilt from the stored selectors. getSelectors then maps
 * the original parameters onto the resolved selector names. project and the file must be set, by a
 * constructor or init, before any name lookup.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol
import com.jetbrains.cidr.lang.symbols.OCNonNavigatableSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbolImpl
import com.jetbrains.cidr.lang.symbols.objc.SelectorPartSymbolImpl
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class OCSwiftOverridenMethodSymbol : OCMethodSymbolImpl, OCSwiftSymbol, OCLazyNamedSymbol, SwiftContextInitializable, OCNonNavigatableSymbol {
  /**
   * Not serialized, so after deserialization init must run before getProject or any name lookup,
   * or the lateinit read throws.
   */
  @Transient
  private lateinit var project: Project

  override fun getProject(): Project = project
  private lateinit var originalSelectors: List<OCMethodSymbol.SelectorPartSymbol>
  private lateinit var originalMethod: SwiftMemberSymbol
  /**
   * Position of the error parameter among originalSelectors, or null when the Swift member has
   * none.
   */
  private var errorIndex: Int? = null

  constructor() : super()

  /**
   * Passes an empty parameter list to super, since getParameterSymbols takes parameters from the
   * selectors.
   */
  constructor(file: VirtualFile?,
              project: Project,
              offset: Long,
              name: String?,
              attributes: List<String>,
              parent: OCClassSymbol,
              isStatic: Boolean,
              returnType: OCType,
              selectors: List<OCMethodSymbol.SelectorPartSymbol>,
              swiftMethod: SwiftMemberSymbol,
              originalSymbol: OCSymbol?) : super(file, offset, name, attributes, parent, isStatic, false, false, returnType, listOf(), originalSymbol){
    this.project = project
    this.originalSelectors = selectors
    this.originalMethod = swiftMethod
    this.errorIndex = getErrorIndex(swiftMethod)
  }

  /**
   * Copy used by cloneWithSubstitution, which shares the original selectors, Swift member and
   * error index with the source symbol.
   */
  private constructor(method: OCSwiftOverridenMethodSymbol, substitution: OCTypeSubstitution) : super(method, substitution) {
    project = method.project
    originalSelectors = method.originalSelectors
    originalMethod = method.originalMethod
    errorIndex = method.errorIndex
  }

  override fun cloneWithSubstitution(substitution: OCTypeSubstitution): OCSwiftOverridenMethodSymbol {
    return OCSwiftOverridenMethodSymbol(this, substitution)
  }

  override val projectFile: SwiftContext get() = SwiftContext.of(myFile, project)
  /**
   * Follows renamed selectors; parts without a parameter are dropped.
   */
  override fun getParameterSymbols(): List<OCDeclaratorSymbol> = selectors.mapNotNull { it.parameter }


  override fun init(project: Project, file: VirtualFile) {
    this.project = project
    myFile = file
  }

  override fun init(projectFile: SwiftContext) {
    init(projectFile.project, requireNotNull(projectFile.virtualFile))
  }

  override fun getContainingFile(): VirtualFile? = myFile

  /**
   * Original parameters are re-aligned when the error slot moves. Example: original parts a, err,
   * b (old error 1) and resolved parts x, y, err2 (error 2). err2 takes original[1]; x maps to 0;
   * y has indexWithoutError 1, and since that is at least the old error index 1, it becomes 2 and
   * takes b's parameter. With no stored error index, the error slot goes through the general
   * remapping.
   */
  override fun getSelectors(): List<OCMethodSymbol.SelectorPartSymbol> {
    val nameInfo = getObjcNameInfo() ?: return originalSelectors
    val oldErrorIndex = errorIndex
    val realErrorIndex = nameInfo.errorIndex
    return nameInfo.selectors.withIndex().map {
      if (realErrorIndex != null && it.index == realErrorIndex && oldErrorIndex != null) {
        SelectorPartSymbolImpl(originalSelectors[oldErrorIndex].parameter, it.value)
      }
      else {
        val indexWithoutError = if (realErrorIndex != null && it.index >= realErrorIndex) it.index - 1 else it.index
        val oldIndex = if (oldErrorIndex != null && indexWithoutError >= oldErrorIndex) indexWithoutError + 1 else indexWithoutError
        SelectorPartSymbolImpl(originalSelectors[oldIndex].parameter, it.value)
      }
    }
  }

  override fun getName(): String = nameOrNull ?: "<unnamed>"

  override fun getNameOrNull(): String? {
    return getObjcNameInfo()?.name
  }

  /**
   * Returns the stored name without resolving the Objective-C name.
   */
  override fun getNameNoResolve(): String = myName

  private fun getObjcNameInfo(): SwiftMethodObjcName? {
    // The lambda computes the name from the symbol passed in as it, not from this.
    return SwiftSymbolsManager.getInstance(project).getName(this) {
      val objcNameManager = OCSwiftObjcNameManager.getInstance(project)
      val selfName = when (val name = objcNameManager.inferMemberName(it.originalMethod)) {
        is SwiftMethodObjcName -> name
        is SwiftPropertyObjcName -> it.calculatePropertyAccessorNameInfo(name)
        else -> null
      }
      // Fallback: the stored name, the non-null selector names of the original parts, and the
      // stored error index.
      selfName ?: SwiftMethodObjcName(it.myName, it.originalSelectors.mapNotNull { part -> part.selectorName }, it.errorIndex)
    }
  }

  /**
   * Only symbols with an original symbol and exactly one selector part are treated as accessors. A
   * part without a parameter is a getter, and otherwise a setter. The first accessor name part
   * serves as the method name, with no error index.
   */
  private fun calculatePropertyAccessorNameInfo(propertyObjcName: SwiftPropertyObjcName): SwiftMethodObjcName? {
    if (originalSymbol == null) return null
    if (originalSelectors.size != 1) return null
    val isGetter = originalSelectors[0].parameter == null
    return if (isGetter) {
      val name = propertyObjcName.getter
      SwiftMethodObjcName(name[0], name, null)
    } else {
      val name = propertyObjcName.setter
      SwiftMethodObjcName(name[0], name, null)
    }
  }

  override fun getPsiElementClass(): Class<out PsiElement> {
    // Symbols without an original symbol come from callable declarations, and the others from
    // symbol declarators.
    return if (originalSymbol == null) SwiftCallableDeclaration::class.java else SwiftSymbolDeclarator::class.java
  }

  override fun processSameSymbols(processor: Processor<OCSymbol>, project: Project): Boolean {
    // Only this symbol is passed to the processor, and the processor's result is returned.
    return processor.process(this)
  }

  override fun getLanguage(): Language = SwiftLanguage.INSTANCE

}

/**
 * Null when the member is not callable or the building service reports no error parameter.
 */
private fun getErrorIndex(swiftMethod: SwiftMemberSymbol): Int? {
  val symbolsBuilder = OCSwiftBuildingService.getInstance()
  return (swiftMethod as? SwiftCallableSymbol)
    ?.let(symbolsBuilder::getErrorParameterIndex)
}
