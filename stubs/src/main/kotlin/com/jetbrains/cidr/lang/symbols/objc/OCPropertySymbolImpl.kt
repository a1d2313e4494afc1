// Stand-in for the C-family engine: the stored form of an Objective-C property with its attributes.
package com.jetbrains.cidr.lang.symbols.objc

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution
import java.util.EnumMap
import java.util.EnumSet

open class OCPropertySymbolImpl : OCMemberSymbolImpl, OCPropertySymbol, OCMemberSymbol {
  private var myType: OCType? = null
  private var myOptional: Boolean = false
  private var myFlagAttributes: EnumSet<OCPropertySymbol.FlagAttribute>? = null
  private var myValueAttributes: EnumMap<OCPropertySymbol.ValueAttribute, String>? = null
  protected var mySubstitution: OCTypeSubstitution = OCTypeSubstitution.ID

  @Deprecated("for serialization only")
  constructor() : super()

  constructor(file: VirtualFile?, complexOffset: Long, name: String?, attributes: List<String>, parent: OCClassSymbol?,
              type: OCType, isOptional: Boolean, flagAttributes: EnumSet<OCPropertySymbol.FlagAttribute>?,
              valueAttributes: EnumMap<OCPropertySymbol.ValueAttribute, String>?) : super(file, complexOffset, name, attributes, parent) {
    myType = type
    myOptional = isOptional
    myFlagAttributes = flagAttributes
    myValueAttributes = valueAttributes
  }

  /** A copy of origin seen through a substitution of its class's generic parameters. */
  @Suppress("DEPRECATION")
  protected constructor(origin: OCPropertySymbolImpl, substitution: OCTypeSubstitution) :
    super(origin.containingFile, origin.complexOffset, origin.myName, origin.attributes, origin.parent) {
    myType = origin.myType
    myOptional = origin.myOptional
    myFlagAttributes = origin.myFlagAttributes
    myValueAttributes = origin.myValueAttributes
    mySubstitution = substitution
  }

  open fun cloneWithSubstitution(substitution: OCTypeSubstitution): OCPropertySymbolImpl = OCPropertySymbolImpl(this, substitution)

  override fun getParent(): OCClassSymbol? = super<OCMemberSymbolImpl>.getParent()

  override fun getKind(): OCSymbolKind = OCSymbolKind.PROPERTY

  override fun getType(): OCType? = myType

  fun isOptional(): Boolean = myOptional

  /** A flag attribute reads as true when set (null otherwise); a value attribute as its text. */
  @Suppress("UNCHECKED_CAST")
  override fun <T> getAttributeValue(attribute: OCPropertySymbol.PropertyAttribute): T? = when (attribute) {
    is OCPropertySymbol.FlagAttribute -> (if (myFlagAttributes?.contains(attribute) == true) java.lang.Boolean.TRUE else null) as T?
    is OCPropertySymbol.ValueAttribute -> myValueAttributes?.get(attribute) as T?
    else -> null
  }

  override fun isStatic(): Boolean = myFlagAttributes?.contains(OCPropertySymbol.FlagAttribute.CLASS) == true

  override fun hasAttribute(attribute: String): Boolean = attributes.contains(attribute)

  /** The kind of source element that declares the symbol. */
  override fun getPsiElementClass(): Class<out PsiElement?> = PsiElement::class.java

  /** The symbols that stand for the same property; the property itself here. */
  open fun processSameSymbols(processor: Processor<OCSymbol>, project: Project): Boolean = processor.process(this)

  override fun toString(): String = "$kind $name"
}
