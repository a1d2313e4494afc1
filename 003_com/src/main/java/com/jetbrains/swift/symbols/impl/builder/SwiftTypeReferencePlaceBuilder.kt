/*
 * Classifies where a Swift type reference sits in the syntax tree and returns a Place derived from
 * the element's ancestors. It wraps a BuilderDriver and delegates all its members to it, reading
 * type, parent, getParentType and children on the generic element. getPlace dispatches on the
 * element's own type, and type elements are then classified by their parent. The helpers for
 * generic argument clauses, tuple items and nested type elements call getPlace again on an
 * ancestor, so the result climbs the tree and is then adjusted, for example turning a top-level
 * return type into a nested one.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.symbols.BuilderDriver
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place
import com.jetbrains.swift.lexer.SwiftTokenTypes.COVARIANT_TYPE_ELEMENTS
import com.jetbrains.swift.lexer.SwiftTokenTypes.REQUIREMENTS
import com.jetbrains.swift.lexer.SwiftTokenTypes.TYPE_ELEMENTS

class SwiftTypeReferencePlaceBuilder<T>(original: BuilderDriver<T>) : BuilderDriver<T> by original {
  companion object {
    /**
     * These are the grandparent types of a requirement node that mark it as a generic requirement
     * clause; an extension grandparent is checked before this set is consulted.
     */
    private val GENERIC_REQUIREMENT_PARENTS: TokenSet =
      TokenSet.create(GENERIC_PARAMETER_CLAUSE, CLASS_DECLARATION, PROTOCOL_DECLARATION,
                      STRUCT_DECLARATION, ASSOCIATED_TYPE_DECLARATION, FUNCTION_DECLARATION,
                      INITIALIZER_DECLARATION, SUBSCRIPT_DECLARATION)
  }

  /**
   * True when the grandparent is a PARAMETER, or when the grandparent is a tuple type element
   * whose own parent is a function type element. Because && binds tighter than ||, the
   * third-ancestor check applies only to the tuple case.
   */
  fun isInParameter(element: T) : Boolean {
    val parent2Type = element.getParentType(2)
    val parent3type = element.getParentType(3)
    return parent2Type == PARAMETER || parent2Type == TUPLE_TYPE_ELEMENT &&
           parent3type == FUNCTION_TYPE_ELEMENT
  }

  /**
   * Any other element type throws IllegalArgumentException carrying the type's text, so callers
   * may pass only custom attributes, attribute qualifiers, primary associated types or
   * TYPE_ELEMENTS members.
   */
  fun getPlace(element : T) : Place {
    val elementType = element.type()

    return when (elementType) {
      CUSTOM_ATTRIBUTE -> if (isInParameter(element)) Place.parameterAttribute else Place.attribute
      ATTRIBUTE_QUALIFIER,
      PRIMARY_ASSOCIATED_TYPE -> Place.inAnotherPlace
      in TYPE_ELEMENTS -> element.getPlaceOfTypeElement()
      else -> throw IllegalArgumentException(elementType.toString())
    }
  }


  /**
   * The result is decided by the direct parent, and a missing parent gives inAnotherPlace. Several
   * branches recurse upward through getPlace, so the recursion ends at a parent that maps directly
   * to a place.
   */
  private fun T.getPlaceOfTypeElement(): Place {
    assertType(TYPE_ELEMENTS)
    val parent = parent ?: return Place.inAnotherPlace

    return when (parent.type()) {
      TYPE_INHERITANCE_CLAUSE -> Place.inTypeInheritanceClause
      GENERIC_ARGUMENT_CLAUSE -> parent.getPlaceInGenericArgumentClause()
      in REQUIREMENTS -> parent.getPlaceInRequirement()
      FUNCTION_RESULT -> Place.inFunctionReturnTypeTopLevel
      EXTENSION_DECLARATION -> Place.inExtensionBaseReference
      GENERIC_PARAMETER -> Place.inGenericInheritanceClause
      TUPLE_TYPE_ITEM -> parent.getPlaceInTupleType()
      in TYPE_ELEMENTS -> parent.getPlaceInTypeElement()
      else -> Place.inAnotherPlace
    }
  }

  /**
   * The receiver is the parent type element, and its own place is computed first. If that place is
   * the top-level return type and the parent is not a covariant element kind, the child counts as
   * nested.
   */
  private fun T.getPlaceInTypeElement() : Place {
    assertType(TYPE_ELEMENTS)
    var parentPlace = getPlace(this)

    if (parentPlace == Place.inFunctionReturnTypeTopLevel) {
      val nestedTypeElement = this.type()
      if (nestedTypeElement !in COVARIANT_TYPE_ELEMENTS) {
        parentPlace = Place.inFunctionReturnTypeNested
      }
    }
    return parentPlace
  }

  /**
   * A tuple item takes the place of its enclosing tuple type element. Within a top-level return
   * type, a tuple with several elements makes the item nested, while a single-element tuple keeps
   * the top-level place.
   */
  private fun T.getPlaceInTupleType() : Place {
    assertType(TUPLE_TYPE_ITEM)
    val tupleTypeElement = parent?.takeIf { it.type() == TUPLE_TYPE_ELEMENT } ?: return Place.inAnotherPlace
    val parentPlace = getPlace(tupleTypeElement)
    return if (parentPlace == Place.inFunctionReturnTypeTopLevel && !tupleTypeElement.isSingleElementTuple()) {
      Place.inFunctionReturnTypeNested
    } else {
      parentPlace
    }
  }

  /**
   * The requirement's grandparent decides the place: an extension gives the extension requirement
   * clause, and the listed generic declarations give the generic requirement clause.
   */
  private fun T.getPlaceInRequirement() : Place {
    assertType(REQUIREMENTS)
    val parentParent = getParentType(2)
    return when (parentParent) {
      EXTENSION_DECLARATION -> Place.inExtensionRequirementClause
      in GENERIC_REQUIREMENT_PARENTS -> Place.inGenericRequirementClause
      else -> Place.inAnotherPlace
    }
  }

  /**
   * Generic arguments take the place of the reference type that owns them, but shifted: a
   * top-level return type becomes nested, and an inheritance clause becomes the generic
   * inheritance clause. Other places pass through unchanged.
   */
  private fun T.getPlaceInGenericArgumentClause() : Place {
    assertType(GENERIC_ARGUMENT_CLAUSE)
    val reference = parent?.takeIf { it.type() == REFERENCE_TYPE_ELEMENT } ?: return Place.inAnotherPlace

    val referencePlace = getPlace(reference)

    return when (referencePlace) {
      Place.inFunctionReturnTypeTopLevel -> Place.inFunctionReturnTypeNested
      Place.inTypeInheritanceClause -> Place.inGenericInheritanceClause
      else -> referencePlace
    }
  }

  // Tuples with more than one element separate their items with commas.
  private fun T.isSingleElementTuple(): Boolean {
    // With at most two children the result is true without looking for a COMMA; with more
    // children, it is true only when no child is a COMMA.
    return this.children
      .toList()
      .takeIf { it.size > 2 }
      ?.any { it.type() == COMMA }
      ?.not() ?: true
  }
}
