/*
 * Represents one attribute on a Swift symbol by its name, optional raw value and generic
 * arguments, and shares equal instances through one interner held in the companion. Instances come
 * from createInterned, which builds the object with the private constructor and passes it to
 * intern. Only attributes without generic arguments are interned. equals and hashCode use the same
 * three parts, so attributes built from the same parts compare equal and hash alike. Resolution
 * builds an attribute reference from the name and generic arguments and resolves it in the given
 * project and file.
 */
package com.jetbrains.swift.symbols.impl.attribute

import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCInterner
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeHandler
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAttributeReference
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import com.jetbrains.swift.symbols.SwiftSymbolAttributes
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.equalToInlinedListOfSwiftType
import com.jetbrains.swift.symbols.impl.inline
import com.jetbrains.swift.symbols.impl.getInlinedListOfSwiftType
import com.jetbrains.swift.symbols.impl.inlinedListOfTypeHashCode

open class SwiftSymbolAttributeImpl : SwiftSymbolAttribute {
  @NlsSafe
  final override lateinit var name: String
  final override var rawValue: String? = null
  /**
   * Holds the result of inline() rather than a List. It is read back through
   * getInlinedListOfSwiftType and compared with the matching helpers; hasExplicitGenerics and
   * intern treat SwiftType.EMPTY_ARRAY as having no generic arguments.
   */
  private lateinit var genericArguments: Any

  /**
   * Only the single shared IMPLICIT_NOESCAPE object counts as implicit. The check is by identity,
   * so an equal but distinct object does not.
   */
  override val isImplicit: Boolean
    get() = this === SwiftSymbolAttributes.IMPLICIT_NOESCAPE

  /**
   * A name counts as built in when SwiftAttributeHandler accepts it; a new handler is created on
   * each call.
   */
  override val isBuiltIn: Boolean
    get() = SwiftAttributeHandler(name).isValid

  override val explicitGenericArguments: List<SwiftType>
    get() = genericArguments.getInlinedListOfSwiftType()

  override val hasExplicitGenerics: Boolean
    get() = genericArguments !== SwiftType.EMPTY_ARRAY

  /**
   * Always resolves with kind OTHER, whatever place the attribute was written at, and passes the
   * explicit generic arguments along.
   */
  override fun advancedResolve(project: Project, file: VirtualFile?): SwiftResolveResult<out SwiftTypeSymbol> {
    return SwiftAttributeReference(name, SwiftAttributeKind.OTHER, project, file, explicitGenericArguments).advancedResolve()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The classes must match exactly, so a subclass instance never equals a base instance even
    // with equal fields.
    if (javaClass != other?.javaClass) return false

    other as SwiftSymbolAttributeImpl

    if (name != other.name) return false
    if (rawValue != other.rawValue) return false
    if (!genericArguments.equalToInlinedListOfSwiftType(other.genericArguments)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + (rawValue?.hashCode() ?: 0)
    result = 31 * result + genericArguments.inlinedListOfTypeHashCode()
    return result
  }

  /**
   * Leaves name and genericArguments unset; both are lateinit, so reading either before it is
   * filled in throws.
   */
  @Deprecated("for serialization only")
  constructor() {
  }

  private constructor(@NlsSafe name: String, rawValue: String?, genericArguments: List<SwiftType> = emptyList()) {
    // Interns the name through OCNamesInterner so that attributes with the same name share one
    // string.
    this.name = OCNamesInterner.intern(name)
    this.rawValue = rawValue
    this.genericArguments = genericArguments.inline()
  }

  companion object {
    @JvmField
    val interner: OCInterner<SwiftSymbolAttributeImpl> = OCInterner()

    @JvmStatic
    fun createInterned(name: String, rawValue: String?, genericArguments: List<SwiftType> = emptyList()): SwiftSymbolAttribute {
      return intern(SwiftSymbolAttributeImpl(name, rawValue, genericArguments))
    }

    /**
     * The kind of place the attribute was written at is not kept: attributes are equal by name, raw value and
     * generic arguments wherever they stand.
     */
    @JvmStatic
    fun createInterned(name: String, kind: SwiftAttributeKind, rawValue: String?, genericArguments: List<SwiftType>): SwiftSymbolAttribute =
      createInterned(name, rawValue, genericArguments)

    /**
     * For example, an attribute with no generic arguments is handed to the shared interner. One
     * with generic arguments comes back as a new object on each call, so callers must compare such
     * attributes with equals, not identity.
     */
    fun intern(attribute: SwiftSymbolAttributeImpl): SwiftSymbolAttributeImpl {
      // attributes with generic arguments are returned as is, without interning
      if (attribute.genericArguments != SwiftType.EMPTY_ARRAY) return attribute

      return interner.intern(attribute)
    }
  }
}
