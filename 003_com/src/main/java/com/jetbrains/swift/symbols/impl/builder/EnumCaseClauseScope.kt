/*
 * Builds symbols for the cases of one enum case clause inside an enum declaration.
 * processEnumCaseClause runs first: it stores the enclosing enum's class type and the clause's
 * attributes in lateinit fields, then walks the clause's children and hands raw and tagged cases
 * to their own handlers. Each handler skips a case with no identifier, builds a symbol that shares
 * the clause's attributes, sets its type and passes it to process.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.SwiftParserTypes.ENUM_CASE_CLAUSE
import com.jetbrains.swift.SwiftParserTypes.IDENTIFIER
import com.jetbrains.swift.SwiftParserTypes.INITIALIZER
import com.jetbrains.swift.SwiftParserTypes.RAW_ENUM_CASE
import com.jetbrains.swift.SwiftParserTypes.TAGGED_ENUM_CASE
import com.jetbrains.swift.SwiftParserTypes.TUPLE_TYPE_ELEMENT
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.impl.SwiftRawEnumCaseSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftTaggedEnumCaseSymbolImpl
import com.jetbrains.swift.symbols.impl.variable.LazyVariableInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo

internal class EnumCaseClauseScope<T>(builder: SwiftSymbolBuilderState<T>) :
  SwiftSymbolBuilderBase<T>(builder) {

  /**
   * Set once per clause before any case is handled, and every case of the clause reads the same
   * value.
   */
  private lateinit var enumType: SwiftType
  private lateinit var attributes: SwiftAttributesInfo

  fun processEnumCaseClause(enumCaseClause: T) {
    assertType(enumCaseClause, ENUM_CASE_CLAUSE)

    val containingClass = containingClass
    // The assert only runs when assertions are enabled; otherwise a missing containing class fails
    // at the !! below.
    assert(containingClass != null && containingClass.declarationKind == SwiftDeclarationKind.enumDeclaration)

    enumType = typeFactory.createClassType(containingClass!!)
    attributes = collectAttributes(enumCaseClause)

    // Children of any other type are skipped.
    enumCaseClause.children.forEach {
      when (it.type()) {
        RAW_ENUM_CASE -> processRawEnumCase(it)
        TAGGED_ENUM_CASE -> processTaggedEnumCase(it)
      }
    }
  }

  private fun processRawEnumCase(element: T) {
    assertType(element, RAW_ENUM_CASE)

    val nameElement = element.getChildByType(IDENTIFIER) ?: return
    // an initializer only counts when it actually holds an expression
    val initializer = element.getChildByType(INITIALIZER)
      ?.takeIf { it.getChildByType(SwiftTokenTypes.EXPRESSIONS) != null }
    val initializerInfo =
      initializer?.let { LazyVariableInitializerInfo(projectFile, offset(it)) }

    // When there is no usable initializer, initializerInfo is null and only the enum type is
    // attached.
    val underlyingTypeInfo =
      TypeAnnotationInfo.attachDeclaredType(initializerInfo, enumType)

    val caseSymbol =
      SwiftRawEnumCaseSymbolImpl(
        props(attributes, nameElement), underlyingTypeInfo
      )
    caseSymbol.setType(enumType)
    process(caseSymbol)
  }

  private fun processTaggedEnumCase(element: T) {
    assertType(element, TAGGED_ENUM_CASE)

    val nameElement = element.getChildByType(IDENTIFIER) ?: return
    val parameters = element.getChildByType(TUPLE_TYPE_ELEMENT)

    val caseSymbol = SwiftTaggedEnumCaseSymbolImpl(props(attributes, nameElement))

    // a tagged case is typed as a function from its associated values to the enum
    val domainType = SwiftTypeBuilder(this).buildDomainType(parameters)
    // For example, a case pair(Int, String) gets the type (Int, String) -> enum type; with no
    // TUPLE_TYPE_ELEMENT child, null goes to buildDomainType.
    caseSymbol.setType(typeFactory.createFunctionType(domainType, enumType))

    process(caseSymbol)
  }
}
