package com.jetbrains.swift.symbols.impl

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Base of the stored symbols: name, name offset and attributes. A symbol is also its own resolve result (no
 * substitution, valid, not mutating), so resolving to it allocates nothing.
 *
 * Fields are plain (not final) so Kryo can fill them after the no-argument constructor.
 */
abstract class SwiftSymbolBase : SwiftSymbol, SwiftSymbolResult<SwiftSymbol> {
  @JvmField
  protected var myName: String? = null

  @JvmField
  protected var myOffset: Int = -1

  @JvmField
  protected var myAttributes: SwiftAttributesInfo = SwiftAttributesInfo.EMPTY

  @Deprecated("for serialization only")
  constructor()

  constructor(props: SymbolProps) {
    myName = props.name
    myOffset = props.offset
    myAttributes = props.attributes
  }

  override fun getName(): String = myName ?: "<unnamed>"

  override fun getOffset(): Int = myOffset

  override fun getSwiftAttributes(): SwiftAttributesInfo = myAttributes

  /**
   * Moves the symbol when text before it changed: offsets at or after [start] shift by [lengthShift].
   */
  open fun updateOffset(start: Int, lengthShift: Int) {
    if (myOffset >= start) myOffset += lengthShift
  }

  /** A hash over what identifies the symbol apart from where it stands. */
  open fun hashCodeExcludingOffset(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + getName().hashCode()
    result = 31 * result + declarationKind.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    other as SwiftSymbolBase
    return myOffset == other.myOffset && getName() == other.getName() &&
           declarationKind == other.declarationKind && containingFile == other.containingFile
  }

  override fun hashCode(): Int = 31 * hashCodeExcludingOffset() + myOffset

  override fun toString(): String = "(Swift)$declarationKind[${getName()}]"

  // the symbol as its own resolve result

  override fun getSymbol(): SwiftSymbol = this

  override fun getSubstitutor(): SwiftSubstitutor = SwiftSubstitutor.EMPTY

  override fun getValidity(): SwiftResolveResult.Validity = SwiftResolveResult.Validity.VALID

  override fun getMutatingState(): SwiftMutatingState = SwiftMutatingState.NonMutating

  override fun isInStaticContext(): Boolean = false

  /** The symbol's virtual element, as a [com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl] gives it. */
  override fun getElement(): PsiElement? = com.jetbrains.swift.psi.impl.SwiftPsiUtil.getVirtualPsiElement(this, project)
}
