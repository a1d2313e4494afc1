/*
 * Defines which Swift attributes are allowed where, grouped into sets for imports, types, closure
 * parameter types, declaration kinds and switch cases. Each entry records the allowed argument
 * form and, for some, a minimum compiler version. A handler built for one attribute name checks
 * the name and its arguments against the combined set ALL. For completion-style use,
 * findAttributeKindForPlace sorts a PSI position into an AttributeKind by walking parents and
 * preceding leaves, and validAttributes turns that kind into its candidate descriptions.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentsWithSelf
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeHandler.Companion.AttributeKind.*
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributeArgument
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftTypeAssignment
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

/**
 * Checks a single attribute name against ALL, whatever context it was written in.
 */
class SwiftAttributeHandler(private val attributeName: String) {

  fun isValid(argument: SwiftAttributeArgument): Boolean {
    // The label wins over the value when both exist; an argument with neither is rejected
    // outright.
    val whichOne = argument.attributeArgumentLabel ?: argument.attributeArgumentValue ?: return false
    // Only the first whitespace-separated token is compared, so an argument whose text is "iOS
    // 13.0" is checked as "iOS".
    return ALL.isValid(attributeName, whichOne.text.split("\\s".toRegex()).first())
  }

  /**
   * Computed once at construction from ALL, so it does not depend on where the attribute appears.
   */
  val isValid: Boolean = ALL.contains(attributeName)

  /**
   * Taken from the matching entry in ALL when the handler is constructed.
   */
  val minCompilerVersion: Version? = ALL.minCompilerVersion(attributeName)

  companion object {
    // Public so callers can refer to this name; IMPORT_ATTRIBUTES below is built from it.
    @NlsSafe
    const val TESTABLE : String = "testable"

    // The kinds findAttributeKindForPlace returns and validAttributes accepts.
    enum class AttributeKind {
      SWITCH, TYPE, PARAMETER_TYPE, OTHER
    }


    // Core attributes
    private val available = SwiftAttributeDescription("available",
                                                      SwiftAttributeArgumentLiteral(
                                                        false,
                                                        PLATFORMS_FOR_AVAILABILITY_CONDITION +
                                                        setOf(
                                                          "unavailable",
                                                          "introduced",
                                                          "deprecated",
                                                          "obsoleted",
                                                          "message",
                                                          "renamed",
                                                          "swift",
                                                          "_PackageDescription")
                                                      ))
    // Built with anyOrNoParams, so it uses SwiftAttributeArgumentAny instead of a fixed literal
    // list.
    private val objc = anyOrNoParams("objc")
    private val nonObjc = noArgs("nonobjc")

    // Imports
    private val IMPORT_ATTRIBUTES = SwiftAttributeDescriptionSet(
      noArgs(TESTABLE), noArgs("_exported")
    )

    // Types
    private val TYPE_ATTRIBUTES = SwiftAttributeDescriptionSet(
      withParams("convention", "swift", "block", "c", "thin")
    )
    // A closure parameter type allows everything a plain type does, plus autoclosure and escaping.
    private val CLOSURE_PARAMETER_TYPE_ATTRIBUTES = TYPE_ATTRIBUTES + SwiftAttributeDescriptionSet(
      noArgs("autoclosure"),
      noArgs("escaping")
    )

    // Declarations
    private val TYPE_DECLARATION_ATTRIBUTES = SwiftAttributeDescriptionSet(
      available,
      objc,
      noArgs("objcMembers"),
      noArgs("dynamicMemberLookup"),
      noArgs("dynamicCallable", version = Version(5, 0, 0)),
      noArgs("IBDesignable"),
      noArgs("UIApplicationMain"),
      noArgs("NSApplicationMain"),
      noArgs("objc_non_lazy_realization"),
      noArgs("propertyWrapper", version = Version(5, 1, 0)),
      noArgs("_propertyWrapper", version = Version(5, 1, 0)),
      noArgs("_functionBuilder", version = Version(5, 1, 0)),
      noArgs("resultBuilder", version = Version(5, 4, 0)),
      noArgs("requires_stored_property_inits"),
      noArgs("usableFromInline"),
      noArgs("_fixed_layout")
    )

    // Protocols, classes, structs and enums all extend TYPE_DECLARATION_ATTRIBUTES, so changes
    // there reach all four.
    private val PROTOCOL_DECLARATION_ATTRIBUTES = TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      noArgs("_show_in_interface"),
      noArgs("unsafe_no_objc_tagged_pointer")
    )

    // The version is passed positionally here, through the two-argument noArgs overload.
    private val CLASS_DECLARATION_ATTRIBUTES = TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      noArgs("main", Version(5, 3, 0))
    )

    // The only set with an integer-argument attribute.
    private val STRUCT_DECLARATION_ATTRIBUTES = TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      withIntParam("_alignment"),
      noArgs("frozen", version = Version(5, 1, 0)),
      noArgs("main", Version(5, 3, 0))
    )

    // Lists both _frozen and frozen; only frozen carries a minimum version.
    private val ENUM_DECLARATION_ATTRIBUTES = TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      noArgs("_frozen"),
      noArgs("frozen", version = Version(5, 1, 0)),
      noArgs("main", Version(5, 3, 0))
    )

    // Property declarations do not inherit the type-declaration set and list their own entries.
    private val PROPERTY_DECLARATION_ATTRIBUTES = SwiftAttributeDescriptionSet(
      available,
      objc,
      nonObjc,
      noArgs("GKInspectable"),
      noArgs("IBInspectable"),
      noArgs("NSManaged"),
      noArgs("NSCopying"),
      noArgs("IBOutlet"),
      noArgs("_versioned")
    )

    // Shared base for free functions and methods.
    private val CALLABLE_DECLARATION_ATTRIBUTES = SwiftAttributeDescriptionSet(
      available,
      noArgs("discardableResult"),
      withParams("inline", "__always", "never"),
      withStringParam("_semantics"),
      anyOrNoParams("_specialize"),
      noArgs("_versioned"),
      noArgs("inlinable", version = Version(4, 2, 0)),
      noArgs("usableFromInline", version = Version(4, 2, 0))
    )

    // Adds attributes that only free functions get, not methods.
    private val FUNCTION_DECLARATION_ATTRIBUTES = CALLABLE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      withStringParam("_cdecl"),
      withStringParam("_silgen_name"),
      noArgs("_transparent"),
      noArgs("_inlineable")
    )

    // Adds Objective-C and Interface Builder entries that free functions do not get.
    private val METHOD_DECLARATION_ATTRIBUTES = CALLABLE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      objc,
      nonObjc,
      noArgs("warn_unqualified_access"),
      noArgs("NSManaged"),
      noArgs("IBAction"),
      noArgs("IBSegueAction", version = Version(4, 2, 0)),
      noArgs("warn_unqualified_access")
    )

    // Others
    private val SWITCH_CASE_ATTRIBUTES = SwiftAttributeDescriptionSet(
      noArgs("unknown", version = Version(4, 2, 0))
    )

    // Union that both the handler and getValidAttribute use. TYPE_ATTRIBUTES reaches it only
    // through CLOSURE_PARAMETER_TYPE_ATTRIBUTES.
    private val ALL = IMPORT_ATTRIBUTES +
                      CLOSURE_PARAMETER_TYPE_ATTRIBUTES +
                      CLASS_DECLARATION_ATTRIBUTES +
                      PROTOCOL_DECLARATION_ATTRIBUTES +
                      STRUCT_DECLARATION_ATTRIBUTES +
                      ENUM_DECLARATION_ATTRIBUTES +
                      PROPERTY_DECLARATION_ATTRIBUTES +
                      FUNCTION_DECLARATION_ATTRIBUTES +
                      METHOD_DECLARATION_ATTRIBUTES +
                      SWITCH_CASE_ATTRIBUTES

    // Everything except the type, closure-parameter-type and switch-case sets. It is built once,
    // so the OTHER branch returns the same collection on every call.
    private val otherAttributes = (IMPORT_ATTRIBUTES +
                                   CLASS_DECLARATION_ATTRIBUTES +
                                   PROTOCOL_DECLARATION_ATTRIBUTES +
                                   STRUCT_DECLARATION_ATTRIBUTES +
                                   ENUM_DECLARATION_ATTRIBUTES +
                                   PROPERTY_DECLARATION_ATTRIBUTES +
                                   FUNCTION_DECLARATION_ATTRIBUTES +
                                   METHOD_DECLARATION_ATTRIBUTES).attributes.values

    // Returns the descriptions of the chosen set without the wrapping set object.
    @JvmStatic
    fun validAttributes(kind: AttributeKind): Collection<SwiftAttributeDescription> = when (kind) {
      SWITCH -> SWITCH_CASE_ATTRIBUTES.attributes.values
      TYPE -> TYPE_ATTRIBUTES.attributes.values
      PARAMETER_TYPE -> CLOSURE_PARAMETER_TYPE_ATTRIBUTES.attributes.values
      OTHER -> otherAttributes
    }

    // The parent of place decides the path. Inside an attribute, the first attribute of a chain is
    // examined; otherwise the surrounding type element or switch case is checked directly.
    @JvmStatic
    fun findAttributeKindForPlace(place: PsiElement): AttributeKind = when (val parent = place.parent) {
      is SwiftAttribute -> {
        // In a chain such as "@escaping @autoclosure", a caret in the second attribute is
        // classified by the position of the first.
        val firstAttribute = parent.firstAttribute
        // The attribute's grandparent being a switch case means a case label, the only place
        // SWITCH_CASE_ATTRIBUTES apply.
        if (firstAttribute.parent?.parent is SwiftSwitchCase) {
          SWITCH
        } else {
          // a function type element sits five levels above the attribute
          if (firstAttribute.parentsWithSelf.elementAtOrNull(5) is SwiftFunctionTypeElement) {
            PARAMETER_TYPE
          } else if (SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(firstAttribute) is PsiErrorElement) {
            // A parameter gives PARAMETER_TYPE, a type-annotated pattern or variable gives TYPE,
            // and other parents fall through to the checks below.
            when ((SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(firstAttribute)!! as PsiErrorElement).parent) {
              is SwiftParameter -> PARAMETER_TYPE
              is SwiftTypeAnnotatedPattern,
              is SwiftVariable -> TYPE
              else -> if (SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(
                  SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(firstAttribute)!!
                )?.parent is SwiftTypeAssignment) {
                // Looks one leaf further back: a type assignment there gives TYPE.
                TYPE
              } else if (SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(firstAttribute)!!.parent is SwiftTypeAnnotation) {
                // An annotation that belongs to a parameter still means a parameter type; any
                // other annotation means a plain type.
                if (SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(firstAttribute)!!.parent?.parent is SwiftParameter) PARAMETER_TYPE else TYPE
              } else {
                OTHER
              }
            }
          } else if (SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(firstAttribute)?.parent is SwiftTypeAnnotation) {
            // Without an error, the same annotation test is made. For example, after the colon in
            // a parameter "x: @", the annotation's parent is a SwiftParameter, so the result is
            // PARAMETER_TYPE.
            if (SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(firstAttribute)!!.parent!!.parent is SwiftParameter) PARAMETER_TYPE else TYPE
          } else {
            // No switch, function-type or annotation context was found, so declaration-level
            // attributes apply.
            OTHER
          }
        }
      }
      else -> when {
        // Outside an attribute, a switch case as grandparent still selects SWITCH.
        parent?.parent is SwiftSwitchCase -> SWITCH
        parent is SwiftTypeElement -> {
          // Inside a tuple type item, a parse error right after the type element leads to the next
          // real leaf. If that leaf's grandparent is a function type element, the tuple is a
          // closure's parameter list.
          if (parent.parent is SwiftTupleTypeItem) {
            val errorTypealiasElement = SwiftPsiUtil.getNextLeaf(parent) as? PsiErrorElement
            val function = errorTypealiasElement?.let { SwiftPsiUtil.getNextNonWhitespaceOrCommentLeaf(it)?.parent }?.parent
            // Otherwise the tuple item's own parent decides: a SwiftParameter gives
            // PARAMETER_TYPE, anything else gives TYPE.
            if (function is SwiftFunctionTypeElement) PARAMETER_TYPE else if (parent.parent!!.parent is SwiftParameter) PARAMETER_TYPE else TYPE
          } else {
            // A plain type element counts as a parameter type only when its grandparent is a
            // SwiftParameter.
            if (parent.parent?.parent is SwiftParameter) PARAMETER_TYPE else TYPE
          }
        }
        else -> OTHER
      }
    }

    // walks back over directly preceding attributes to the first one
    private val PsiElement.firstAttribute: SwiftAttribute
      get() = generateSequence(this) { PsiTreeUtil.skipWhitespacesAndCommentsBackward(it) as? SwiftAttribute }
        .last() as SwiftAttribute

    // Looks up a name in ALL and ignores context. The result is nullable.
    @JvmStatic
    fun getValidAttribute(name : String) : SwiftAttributeDescription? = ALL[name]

    // Leaves argument and version to the SwiftAttributeDescription defaults.
    private fun noArgs(attribute: @NlsSafe String) = SwiftAttributeDescription(attribute)

    // Passes null for the argument and sets only the minimum version.
    private fun noArgs(attribute: @NlsSafe String, version: Version) = SwiftAttributeDescription(attribute, null, version)

    // Wraps SwiftAttributeArgumentAny built with true.
    private fun anyOrNoParams(attribute: @NlsSafe String) = SwiftAttributeDescription(attribute, SwiftAttributeArgumentAny(true))

    // Expects a string argument, as used for _semantics, _cdecl and _silgen_name.
    private fun withStringParam(attribute: @NlsSafe String) = SwiftAttributeDescription(attribute, SwiftAttributeArgumentString())

    // Expects an integer argument, as used for _alignment.
    private fun withIntParam(attribute: @NlsSafe String) = SwiftAttributeDescription(attribute, SwiftAttributeArgumentInt())

    // Restricts the argument to the listed literals. For example, withParams("inline", "__always",
    // "never") gives inline the literal set {__always, never}.
    private fun withParams(attribute: @NlsSafe String, vararg params: @NlsSafe String) = SwiftAttributeDescription(attribute,
                                                                                                         SwiftAttributeArgumentLiteral(
                                                                                                           false,
                                                                                                           *params))
  }
}
