/*
 * Classifies Swift usages so that find-usages can group them. getUsageType dispatches on the
 * element's kind, sending type references and expressions to helpers that inspect the surrounding
 * construct. It returns null when no category applies. Swift-only categories are defined here, and
 * shared ones are reused from OCUsageTypes and UsageType.
 */
package com.jetbrains.swift.search

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usages.impl.rules.UsageType
import com.intellij.usages.impl.rules.UsageTypeProvider
import com.jetbrains.cidr.lang.search.usages.OCUsageTypes
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftArgumentLabel
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.SwiftAsPattern
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftGenericArgumentClause
import com.jetbrains.swift.psi.SwiftGenericParameter
import com.jetbrains.swift.psi.SwiftIsPattern
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftOperatorDeclaration
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftPrecedenceGroupName
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftRequirement
import com.jetbrains.swift.psi.SwiftSelectorExpression
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftTypeAssignment
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol

@Suppress("NAME_TOO_LONG_2")
object SwiftUsageTypeProvider : UsageTypeProvider {
  /**
   * Each label is supplied by a lambda, so the bundle message is looked up when the label is
   * requested rather than when this object is created.
   */
  val TYPE_PARAMETER = UsageType { SwiftBundle.message("usage.type.type.parameter") }
  val EXTENSION = UsageType { SwiftBundle.message("usage.type.extension") }
  val REQUIREMENT = UsageType { SwiftBundle.message("usage.type.requirement") }
  val TYPE_ALIAS = UsageType { SwiftBundle.message("usage.type.type.alias") }
  val ARGUMENT_LABEL = UsageType { SwiftBundle.message("usage.type.argument.label") }
  val KEY_PATH_EXPRESSION = UsageType { SwiftBundle.message("usage.type.key.path") }
  val FUNCTION_DECLARATION = UsageType { SwiftBundle.message("usage.type.function.declaration") }
  val OPERATOR_DECLARATION = UsageType { SwiftBundle.message("usage.type.operator.declaration") }
  val PRECEDENCE_GROUP_DECLARATION = UsageType { SwiftBundle.message("usage.type.precedence.group.declaration") }
  val RAW_VALUE = UsageType { SwiftBundle.message("usage.type.raw.value") }

  override fun getUsageType(element: PsiElement): UsageType? {
    return when {
      element is SwiftArgumentLabel || element is SwiftArgumentName -> ARGUMENT_LABEL
      element is SwiftReferenceTypeElement -> getTypeReferenceUsageType(element)
      element is SwiftExpression -> getExpressionUsageType(element)
      // An operator sign whose direct parent is a callable declaration declares an operator
      // function. Anywhere else it is reported as a call.
      element is SwiftOperatorSign -> if (element.parent is SwiftCallableDeclaration<*>) FUNCTION_DECLARATION else OCUsageTypes.METHOD_CALL
      element is SwiftPrecedenceGroupName -> {
        // A precedence group name under an operator declaration is reported as an operator
        // declaration usage. Under any other parent it is reported as a precedence group
        // declaration.
        val parent = element.parent
        if (parent is SwiftOperatorDeclaration) {
          OPERATOR_DECLARATION
        } else {
          PRECEDENCE_GROUP_DECLARATION
        }
      }
      else -> null
    }
  }

  /**
   * Only the direct parent is examined, so an expression nested deeper inside a selector or key
   * path gets null.
   */
  private fun getExpressionUsageType(element: SwiftExpression): UsageType? {
    val parent = element.parent
    return when {
      parent is SwiftSelectorExpression -> OCUsageTypes.SELECTOR_EXPRESSION
      parent is SwiftKeyPathExpression -> KEY_PATH_EXPRESSION
      // In a.b the expression a is the qualifier and is reported as one. Expressions that are not
      // the qualifier fall through to the later branches.
      parent is SwiftReferenceExpression && parent.qualifier == element -> OCUsageTypes.QUALIFIER
      // The call is resolved to choose the category. Foo() resolving to an initializer counts as
      // instantiation, and any other call counts as a method call. An argument is not the invoked
      // expression, so it gets null.
      parent is SwiftCallExpression && parent.invokedExpression == element -> if (parent.resolveToSymbol() is SwiftInitializerSymbol) {
        UsageType.CLASS_NEW_OPERATOR
      } else {
        OCUsageTypes.METHOD_CALL
      }
      else -> null
    }
  }

  private fun getTypeReferenceUsageType(element: SwiftReferenceTypeElement): UsageType? {
    // Skip nested type elements and tuple items to reach the enclosing construct
    val parent = PsiTreeUtil.findFirstParent(element) { it !is SwiftTypeElement && it !is SwiftTupleTypeItem }

    // Branches test the first enclosing construct found above. For example, a reference inside a
    // function result yields the return-type category, and one inside an is or as pattern yields a
    // cast.
    return when {
      parent is SwiftFunctionResult -> UsageType.CLASS_METHOD_RETURN_TYPE
      parent is SwiftTypeAssignment -> TYPE_ALIAS
      parent is SwiftRequirement -> REQUIREMENT
      parent is SwiftGenericArgumentClause || parent is SwiftGenericParameter -> TYPE_PARAMETER
      parent is SwiftExtensionDeclaration -> EXTENSION
      parent is SwiftIsPattern || parent is SwiftAsPattern || parent is SwiftComplexOperatorExpression -> UsageType.CLASS_CAST_TO
      // Every entry in an inheritance clause that is not an enum raw value, protocols included, is
      // reported as a superclass.
      parent is SwiftTypeInheritanceClause -> if (isAssociatedValueRef(element, parent)) RAW_VALUE else OCUsageTypes.SUPER_CLASS
      // A type annotation counts as a declaration only when its owner is a parameter or a pattern
      // such as let x: Int. Any other owner gives null.
      parent is SwiftTypeAnnotation -> {
        when (parent.parent) {
          is SwiftParameter -> OCUsageTypes.PARAMETER_DECLARATION
          is SwiftPattern -> OCUsageTypes.VARIABLE_DECLARATION
          else -> null
        }
      }
      else -> null
    }
  }

  // The first non-protocol type in an enum's inheritance clause is its raw value type
  private fun isAssociatedValueRef(element: SwiftReferenceTypeElement, parent: SwiftTypeInheritanceClause): Boolean {
    // Raw value types exist only on enums, so clauses of other declarations return false before
    // anything is resolved.
    if (parent.parent !is SwiftEnumDeclaration) return false
    val typeElementList = parent.typeElementList
    // For enum E: Int, Equatable the reference Int is first and does not resolve to a protocol, so
    // it is a raw value. In enum E: Equatable the first entry resolves to a protocol, so it is
    // not.
    val isRawValueRef = typeElementList.first() == element && element.resolveToSymbol() !is SwiftProtocolSymbol
    return isRawValueRef
  }
}
