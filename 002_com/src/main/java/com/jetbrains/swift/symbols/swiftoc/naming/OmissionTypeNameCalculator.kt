/*
 * Maps a C or Objective-C type to a short Swift-style name by visiting the OCType. Pointers, C++
 * references and resolvable references pass through to their target type, which is visited with
 * the same calculator and resolve context. Types named with a last word of Array or Set also get
 * an element name. Bool gets the Boolean flag, and function and block types get the Function flag.
 * Kinds with no fixed name produce an empty name. getOmissionTypeName is the entry point and turns
 * a null type into an empty name.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContextUtil
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol
import com.jetbrains.cidr.lang.types.OCArrayType
import com.jetbrains.cidr.lang.types.OCAutoType
import com.jetbrains.cidr.lang.types.OCBlockPointerType
import com.jetbrains.cidr.lang.types.OCCppReferenceType
import com.jetbrains.cidr.lang.types.OCEllipsisType
import com.jetbrains.cidr.lang.types.OCExpansionPackType
import com.jetbrains.cidr.lang.types.OCFunctionType
import com.jetbrains.cidr.lang.types.OCIdType
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCMagicType
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCTypeParameterType
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.types.OCVariadicType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor
import java.util.EnumSet

class OmissionTypeNameCalculator(val context: OCResolveContext) : OCTypeVisitor<OmissionTypeName> {

  override fun visitFunctionType(type: OCFunctionType) = OmissionTypeName("Function", "", EnumSet.of(OmissionTypeName.OmissionTypeFlags.Function))

  override fun visitObjectType(type: OCObjectType): OmissionTypeName {
    val className = type.getName()

    // Types that are not collections carry only their class name and have no element.
    if (!isCollectionName(className)) {
      return OmissionTypeName(className)
    }

    // Without an interface symbol, the element type cannot be found, so the element falls back to
    // "Object".
    val symbol = type.`interface` ?: return OmissionTypeName(className, "Object")
    val substitution = symbol.substitution
    val parameters = symbol.genericParameters

    if (parameters.isEmpty()) {
      // Non-generic collection: the element name is the class name without its last word
      val length = className.length
      // For example, "NSMutableArray" (14 chars) minus the 5 chars of "Array" gives substring(0,
      // 9), which is "NSMutable".
      val elementName = className.substring(0, length - getLastWord(className).length)
      return OmissionTypeName(className, elementName)
    }

    // Only the first generic parameter is used for the element name.
    val parameter = (parameters[0] as OCGenericParameterSymbol).type
    val substituted = substitution.substitute(parameter, context)

    // Identity check: if substitution hands back the same object, the parameter was not bound, so
    // the element becomes "Object".
    return if (substituted === parameter) {
      OmissionTypeName(className, "Object")
    }
    else {
      OmissionTypeName(className, substituted.getName())
    }
  }

  override fun visitStructType(type: OCStructType) = OmissionTypeName(type.getName())

  /**
   * The element name comes from visiting the element type, but any flags it carries are dropped.
   */
  override fun visitArrayType(type: OCArrayType) = OmissionTypeName("Array", type.arrayElementType.accept(this).name)

  /**
   * A pointer is named after its pointee, so int* is named the same as int.
   */
  override fun visitPointerType(type: OCPointerType) = type.refType.accept(this)

  override fun visitBlockPointerType(type: OCBlockPointerType) = OmissionTypeName("Block", "", EnumSet.of(OmissionTypeName.OmissionTypeFlags.Function))

  override fun visitCppReferenceType(type: OCCppReferenceType): OmissionTypeName = type.getRefType().accept(this)

  /**
   * A qualified id takes the protocol's name only when there is exactly one protocol; zero or
   * several give "Object".
   */
  override fun visitIdType(type: OCIdType) = when {
    type.allProtocols.size == 1 -> OmissionTypeName(type.allProtocols[0].name)

    else -> OmissionTypeName("Object")
  }

  override fun visitIntType(type: OCIntType) = when {
    // The Bool test runs before the size test, so a bool-like int type gets "Bool" and the flag
    // rather than a sized name.
    OCIntType.isBool(type, context.element) -> OmissionTypeName("Bool", "", EnumSet.of(OmissionTypeName.OmissionTypeFlags.Boolean))

    type.equals(OCIntType.CHAR32, context) -> OmissionTypeName("UnicodeScalar")

    else -> {
      val signed = type.isSigned
      val file = context.file
      // This local context shadows the resolve context field; it is the C header inclusion context
      // used for sizing, or null when there is no file.
      val context = if (file != null) OCInclusionContextUtil.calculateHeaderContext(file, OCLanguageKind.C) else null

      // Example: a signed 4-byte type gives "Int32". Any size other than 1, 2, 4, 8 or 16 triggers
      // the assertion and yields an empty name.
      when (type.getSizeInBytes(file, context)) {
        1 -> OmissionTypeName(if (signed) "Int8" else "UInt8")
        2 -> OmissionTypeName(if (signed) "Int16" else "UInt16")
        4 -> OmissionTypeName(if (signed) "Int32" else "UInt32")
        8 -> OmissionTypeName(if (signed) "Int64" else "UInt64")
        16 -> OmissionTypeName(if (signed) "Int128" else "UInt128")
        else -> {
          OCLog.LOG.assertTrue(false, "Unknown size")
          emptyName()
        }
      }

    }
  }

  /**
   * Any real type other than FLOAT maps to "Double".
   */
  override fun visitRealType(type: OCRealType) = when {
    type.equals(OCRealType.FLOAT, context) -> OmissionTypeName("Float")
    else -> OmissionTypeName("Double")
  }

  override fun visitReferenceType(type: OCReferenceType): OmissionTypeName {
    // When resolve returns the same object, the reference stays unresolved and its own name is
    // used; otherwise the resolved type is visited instead.
    val resolved = type.resolve(context)

    return when {
      resolved === type -> OmissionTypeName(type.getName())
      else -> resolved.accept(this)
    }
  }

  override fun visitVoidType(type: OCVoidType) = OmissionTypeName("Void")

  /**
   * This and the following kinds have no usable name and produce an empty OmissionTypeName.
   */
  override fun visitEllipsisReferenceType(type: OCEllipsisType) = emptyName()

  override fun visitMagicType(type: OCMagicType) = emptyName()

  override fun visitUnknownType(type: OCUnknownType) = emptyName()

  override fun visitTypeParameterType(type: OCTypeParameterType) = emptyName()

  override fun visitAutoType(type: OCAutoType) = emptyName()

  override fun visitVariadicType(type: OCVariadicType) = emptyName()

  override fun visitExpansionPackType(type: OCExpansionPackType) = emptyName()

  private fun emptyName() = OmissionTypeName()

  companion object {
    fun getOmissionTypeName(type: OCType?, context: OCResolveContext): OmissionTypeName = when (type) {
      null -> OmissionTypeName()
      else -> type.accept(OmissionTypeNameCalculator(context))
    }

    // A type counts as a collection only by its last word, whatever its real class is.
    private fun isCollectionName(name: String): Boolean {
      val lastWord = getLastWord(name)

      return lastWord == "Array" || lastWord == "Set"
    }
  }
}
