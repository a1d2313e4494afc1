/*
 * Builds the HTML signature header shown for Swift symbols in documentation, with one public
 * append*Hint extension per symbol kind writing into an HtmlBuilder. Member hints first write
 * their containing type through appendContainingClass, or a "synthesized" marker instead. They
 * then add attributes, a keyword and the bold name, then generics, and last the type, initializer
 * or function signature. Private helpers for generics, super types, attributes and parameter lists
 * are shared across kinds and append in place, so the caller's order of calls sets the layout.
 * appendContainingFile instead writes raw markup into a plain StringBuilder.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.lang.SwiftExpressionTrimRenderer
import com.jetbrains.swift.presentation.Modifiers
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftRawEnumCase
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftInoutType
import com.jetbrains.swift.psi.types.SwiftSoftType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftPropertySymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil

fun HtmlBuilder.appendTypeHint(declaration: SwiftTypeSymbol) {
  appendClassHint(declaration, true)
}

/**
 * When appendName is false the qualified name is not bolded; appendContainingClass uses this for
 * the container line above a member's own signature.
 */
private fun HtmlBuilder.appendClassHint(declaration: SwiftTypeSymbol, appendName: Boolean) {
  appendAttributes(declaration.swiftAttributes)
  append(declaration.declarationKind.getDescriptiveText())
  append(" ")

  val qualifiedName = SwiftClassSymbolUtil.getQualifiedName(declaration, false)
  val chunk = HtmlChunk.text(qualifiedName)
  append(if (appendName) chunk.bold() else chunk)
  appendGenerics(declaration)

  // Super types are taken as written (raw) and joined with commas after a single ": ".
  val superTypes = declaration.rawSuperTypes
  if (superTypes.isNotEmpty()) {
    append(": ").append(superTypes.joinToString(", " ){SwiftPresentationUtil.getTypeText(it)})
  }
}

/**
 * Functions show "func name", initializers their initializerName, and subscripts a bold
 * "subscript". Any other callable returns after the containing class and attributes have already
 * been appended.
 */
fun HtmlBuilder.appendCallableHint(declaration: SwiftCallableSymbol) {
  appendContainingClass(declaration)
  appendAttributes(declaration.swiftAttributes)

  var addReturn = true
  if (declaration is SwiftFunctionSymbol) {
    append("func ")
    append(HtmlChunk.text(declaration.name).bold())
  } else if (declaration is SwiftInitializerSymbol) {
    append(HtmlChunk.text(declaration.initializerName).bold())
    // Initializers get no return arrow; appendFunctionType then writes the throws text straight
    // after the closing parenthesis.
    addReturn = false
  } else if (declaration is SwiftSubscriptSymbol) {
    append(HtmlChunk.text("subscript").bold())
  } else {
    return
  }

  appendGenerics(declaration)
  val throwsText = SwiftPresentationUtil.getThrowsText(declaration)
  val type = declaration.getSwiftDeclaredType()
  appendFunctionType(throwsText, type, addReturn)
}

fun HtmlBuilder.appendTypealiasHint(declaration: SwiftTypeAliasSymbol) {
  appendContainingClass(declaration)
  append("typealias ")
  append(HtmlChunk.text(declaration.name).bold())
  appendGenerics(declaration)

  val target = declaration.getTargetType()
  // An unresolved target leaves out the " = ..." part, so the hint ends at the name and generics.
  if (target != SwiftType.UNKNOWN) {
    append(" = ").append(SwiftPresentationUtil.getTypeText(target))
  }
}

fun HtmlBuilder.appendGenericParameterHint(parameter: SwiftGenericParameterSymbol) {
  append("generic parameter ").append(HtmlChunk.text(parameter.name).bold())
  appendSuperTypes(parameter.superTypes)
}

fun HtmlBuilder.appendAssociatedTypeHint(element: SwiftAssociatedTypeSymbol) {
    append("associated type ").append(HtmlChunk.text(element.name).bold())
    appendSuperTypes(element.superTypes)
}

fun HtmlBuilder.appendVariableHint(symbol: SwiftVariableSymbol) {
  val kind = symbol.declarationKind
  // Only these five kinds produce output; any other kind returns with nothing appended.
  if (kind != SwiftDeclarationKind.field &&
      kind != SwiftDeclarationKind.globalVariable &&
      kind != SwiftDeclarationKind.localVariable &&
      kind != SwiftDeclarationKind.parameter &&
      kind != SwiftDeclarationKind.inlinedParameter) return

  if (kind == SwiftDeclarationKind.field)
    // The container line is added for fields only. The cast requires every field symbol to be a
    // SwiftPropertySymbol, or it throws ClassCastException.
    appendContainingClass(symbol as SwiftPropertySymbol)

  appendAttributes(symbol.swiftAttributes)

  // Parameters print no let/var keyword. SwiftParameterSymbol instances show their label and
  // internal name, and other parameter-kind symbols show just their presentable name.
  val isParameter = kind == SwiftDeclarationKind.parameter || kind == SwiftDeclarationKind.inlinedParameter
  if (!isParameter) {
    append(if (symbol.isLet) "let " else "var ")
    append(HtmlChunk.text(symbol.presentableName).bold())
  } else if (symbol is SwiftParameterSymbol) {
    appendParameterNames(symbol)
  } else {
    append(HtmlChunk.text(symbol.presentableName).bold())
  }

  val type = symbol.swiftType
  // Unknown (identity check against the UNKNOWN singleton) and soft types are skipped, so ": Type"
  // appears only for a concrete type.
  if (type !== SwiftType.UNKNOWN && type !is SwiftSoftType) {
    append(": ").append(SwiftPresentationUtil.getTypeText(type))
  }

  val initializer = symbol.initializer
  if (initializer != null) {
    append(" = ").append(SwiftExpressionTrimRenderer.render(initializer))
  }

  // Modifiers prints into a plain StringBuilder, whose text is appended as one piece after the
  // type and initializer.
  val modifiers = StringBuilder()
  Modifiers(symbol).printAll(modifiers)
  append(modifiers.toString())
}

/**
 * Example: label "to" with internal "target" gives "to target", with only the internal part
 * italic. Label "x" with internal "x" gives just "x". No label with internal "x" gives italic "x".
 * A null internal name always prints the wildcard from notNullizeWithWildcard.
 */
private fun HtmlBuilder.appendParameterNames(symbol: SwiftParameterSymbol) {
  val nameInfo = symbol.nameInfo
  val externalName = nameInfo.externalName
  val internalName = nameInfo.internalName
  val printExternal = externalName != null
  val printInternal = internalName == null || internalName != externalName
  if (printExternal) {
    append(HtmlChunk.text(externalName!!).bold())
  }
  if (printInternal) {
    if (printExternal) {
      append(" ")
    }
    append(HtmlChunk.text(SwiftNameUtil.notNullizeWithWildcard(internalName)).bold().italic())
  }
}

fun HtmlBuilder.appendEnumCaseHint(enumCase: SwiftEnumCaseSymbol, project: Project) {
  appendContainingClass(enumCase)
  append("case ")
  append(HtmlChunk.text(enumCase.name).bold())

  // Raw values and associated values come from the source element located in the project. If it is
  // neither a raw nor a tagged case, only "case name" is written.
  val element = enumCase.locateDefinition(project)
  if (element is SwiftRawEnumCase) {
    val rawValue = element.rawValueAssignment
    val expression = rawValue?.expression
    if (expression != null) {
      append(" = ").append(SwiftExpressionTrimRenderer.render(expression))
    }
  } else if (element is SwiftTaggedEnumCase) {
    val typeElement = element.tupleTypeElement
    append("(")
    append(
        typeElement.items.joinToString(", ") { item ->
          val name = item.name
          val identifier = item.nameIdentifier
          // An item shows "name: " only when both its name and name identifier exist; otherwise
          // only its type is shown, e.g. "(label: Int, String)".
          return@joinToString (if (identifier != null && name != null) "$name: " else "") +
              SwiftPresentationUtil.getTypeText(item.typeElement.type)
        })
    append(")")
  }
}

fun HtmlBuilder.appendContainingClass(symbol: SwiftMemberSymbol) {
  // Synthesized members get an italic "synthesized" line instead of their container and return
  // early.
  if (symbol.isSynthetic) {
    append(HtmlChunk.text("synthesized").italic())
    br()
    return
  }

  val containingClass = symbol.containingTypeSymbol
  if (containingClass != null) {
    // The br() puts the member signature on its own line below the container.
    appendClassHint(containingClass, false)
    br()
  }
}

fun StringBuilder.appendContainingFile(symbol: SwiftSymbol) {
  val containingFile = symbol.containingFile ?: return
  // Module files are labelled by module name, and other files by their file name.
  val name = if (SwiftModuleUtil.isModuleFile(containingFile)) SwiftModuleUtil.getModuleName(containingFile) else containingFile.name
  append("<div class='content'><span class='grayed'>").append(HtmlChunk.text(name).italic()).append("</span></div>")
}

/**
 * Example: parameters T: Equatable and U with a same-type requirement T == U.Element render as
 * "<T: Equatable, U where T == U.Element>". Note that the where clause sits inside the angle
 * brackets.
 */
fun HtmlBuilder.appendGenerics(declaration: SwiftGenericOwnerSymbol) {
  val generics = declaration.genericParametersInfo
  val parameters = generics.genericParameters
  if (parameters.isEmpty()) return

  append("<")
  // The flag is false only before the first item, so commas go between items; it is reset before
  // the requirements loop.
  var separator = false
  for (genericParameter in parameters) {
    if (separator) append(", ")
    separator = true
    append(genericParameter.name)
    val superTypes = genericParameter.rawSuperTypes
    appendSuperTypes(superTypes)
  }

  val requirements = generics.requirements
  if (requirements.isNotEmpty()) {
    append(" where ")
    separator = false
    for (requirement in requirements) {
      if (separator) append(", ")
      separator = true
      append(SwiftPresentationUtil.getTypeText(requirement.targetType))
      // Same-type requirements print " == ", and every other requirement kind prints ": ".
      append(if (requirement.kind == SwiftRequirementInfo.Kind.sameType) " == " else ": ")
      append(SwiftPresentationUtil.getTypeText(requirement.expectedType))
    }
  }

  append(">")
}

private fun HtmlBuilder.appendSuperTypes(superTypes: List<SwiftClassType>) {
  if (superTypes.isEmpty()) return

  append(": ")
  val last = superTypes.last()
  for (type in superTypes) {
    append(SwiftPresentationUtil.getTypeText(type))
    // A comma follows each type that does not equal the last element of the list.
    if (type != last) append(", ")
  }
}

private fun HtmlBuilder.appendAttributes(attributes: SwiftAttributesInfo) {
  attributes.attributes.forEach { attr ->
    append("@")
    append(attr.name)
    val value = attr.rawValue
    if (value != null) {
      append("(").append(value).append(")")
    }
    append(" ")
  }

  attributes.declarationsSpecifiers.forEach { append(it.text).append(" ") }
}

/**
 * Each domain item renders as "label: Type". An unlabelled item uses an italic "internal:" prefix,
 * or no prefix if it has no internal name either. The type is prefixed with "inout " for inout
 * parameters and followed by " = default" when a default value exists.
 */
private fun HtmlBuilder.appendFunctionType(@NlsSafe throwsText: String, type: SwiftFunctionType, addReturnType: Boolean) {
  append("(")
  val domain = type.domain
  val items = domain.items
  if (items.isNotEmpty()) {
    val last = items.last()
    for (item in items) {
      val parameterType = item.swiftType
      val isInout = parameterType is SwiftInoutType
      val name = item.externalName
      if (name.isNullOrEmpty()) {
        val internalName = item.internalName
        if (!internalName.isNullOrEmpty()) {
          append(HtmlChunk.text("$internalName:").italic()).append(" ")
        }
      } else {
        append(name).append(": ")
      }
      if (isInout) {
        append("inout ")
      }
      append(SwiftPresentationUtil.getTypeText(parameterType))

      val initializer = item.initializer
      if (initializer != null) {
        append(" = ").append(SwiftExpressionTrimRenderer.render(initializer))
      }
      // The identity check against the last item keeps a comma from following the final parameter.
      if (item !== last)
        append(", ")
    }
  }
  append(")")
  // Without a return type the throws text closes the signature right after ")".
  if (!addReturnType) {
    append(throwsText)
    return
  }

  val image = type.getImage()
  append(throwsText)
  // a function-typed result follows the arrow with its own parameter list
  if (image is SwiftFunctionType) {
    append(" -> ")
    // The nested call gets empty throws text, so a throws marker comes only from the outer
    // declaration. For example, a result of type (Int) -> Bool renders as "(...) -> (Int) ->
    // Bool".
    appendFunctionType("", image, true)
  } else {
    // Void results print no arrow, so a function with no declared result ends at its parameter
    // list and throws text.
    if (!SwiftTypeUtil.equalsToVoid(image)) {
      append(" -> ").append(SwiftPresentationUtil.getTypeText(image))
    }
  }
}
