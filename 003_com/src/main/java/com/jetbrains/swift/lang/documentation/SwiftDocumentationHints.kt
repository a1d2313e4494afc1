/*
 * Builds the short HTML signature hints shown in Swift documentation, one public entry point per
 * symbol kind. Each entry point appends pieces to an HtmlBuilder in a fixed order: the containing
 * type line, attributes, keyword, bold name, generic clause, then types, parameters or values.
 * Shared private helpers render attributes, generic clauses, super type lists and function
 * signatures, so every symbol kind formats these parts the same way. Member hints start with their
 * containing type's header on a line of its own, drawn by the same renderer as type hints but not
 * in bold. appendContainingFile is the exception: it writes raw markup into a plain StringBuilder.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk.text
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.generateBody
import com.jetbrains.swift.codeinsight.presentation
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFileHelper
import com.jetbrains.swift.lang.SwiftExpressionTrimRenderer
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftRawEnumCase
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.impl.types.adjustOptionalLevelForContext
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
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
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftOperatorSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeQualifiedNameService
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

/**
 * Type hints show the name in bold; containing-class headers reuse the same renderer with bold
 * off.
 */
fun HtmlBuilder.appendTypeHint(declaration: SwiftTypeSymbol) = appendClassHint(declaration, bold = true)

/**
 * Emits attributes, kind text, qualified name, generic clause, then the raw super types joined
 * with ", ", for example "class Box<T>: Base, P".
 */
private fun HtmlBuilder.appendClassHint(declaration: SwiftTypeSymbol, bold: Boolean) {
  appendAttributes(declaration.swiftAttributes)
  append(declaration.declarationKind.descriptiveText).append(" ")
  val qualifiedName = SwiftTypeQualifiedNameService.getInstance().getQualifiedName(declaration, declaration.project, false)
  append(text(qualifiedName.toString()).let { if (bold) it.bold() else it } )
  appendGenerics(declaration)

  val superTypes = declaration.rawSuperTypes
  if (superTypes.isNotEmpty()) {
    append(": ").append(superTypes.joinToString(", ") { it.presentableText })
  }
}

/**
 * Output has the form "containing type line, attributes, keyword and name, generics, then
 * (parameters) async/throws -> result".
 */
fun HtmlBuilder.appendCallableHint(declaration: SwiftCallableSymbol) {
  appendContainingClass(declaration)
  appendAttributes(declaration.swiftAttributes)

  var addReturn = true
  when (declaration) {
    is SwiftFunctionSymbol -> {
      append("func ").append(text(declaration.name).bold())
    }
    is SwiftInitializerSymbol -> {
      append(text(declaration.initializerName).bold())
      // Initializers have no written result type, so the arrow and result are left out.
      addReturn = false
    }
    is SwiftSubscriptSymbol -> {
      append(text("subscript").bold())
    }
    else -> {
      // Other callable kinds stop here, keeping only the containing type line and attributes
      // already appended.
      return
    }
  }
  appendGenerics(declaration)

  appendFunctionType(SwiftPresentationUtil.getAsyncThrowsText(declaration), declaration.swiftDeclaredType, addReturn)
}

fun HtmlBuilder.appendTypealiasHint(declaration: SwiftTypeAliasSymbol) {
  appendContainingClass(declaration)
  append("typealias ").append(text(declaration.name).bold())
  appendGenerics(declaration)

  // The " = target" part is left out when the target is the UNKNOWN instance.
  declaration.targetType.let {
    if (it !== SwiftType.UNKNOWN) {
      append(" = ").append(it.presentableText)
    }
  }
}

fun HtmlBuilder.appendGenericParameterHint(parameter: SwiftGenericParameterSymbol, project: Project) {
  append("generic parameter ").append(text(parameter.name).bold())
  appendSuperTypes(parameter.getSuperTypes(project))
}

fun HtmlBuilder.appendAssociatedTypeHint(element: SwiftAssociatedTypeSymbol, project: Project) {
  append("associated type ").append(text(element.name).bold())
  appendSuperTypes(element.getSuperTypes(project))
}

/**
 * Only property, variable and parameter kinds get a hint; any other kind returns before anything
 * is appended.
 */
fun HtmlBuilder.appendVariableHint(symbol: SwiftVariableSymbol, originalElement: PsiElement?) {
  val kind = symbol.declarationKind
  when (kind) {
    SwiftDeclarationKind.property,
    SwiftDeclarationKind.globalVariable,
    SwiftDeclarationKind.localVariable,
    SwiftDeclarationKind.parameter,
    SwiftDeclarationKind.inlinedParameter -> {}
    else -> return
  }


  if (kind == SwiftDeclarationKind.property) {
    // Only properties get the containing-type header line; locals, globals and parameters have
    // none.
    appendContainingClass(symbol as SwiftMemberSymbol)
  }

  appendAttributes(symbol.swiftAttributes)

  val isParameter = kind == SwiftDeclarationKind.parameter || kind == SwiftDeclarationKind.inlinedParameter

  if (!isParameter) {
    if (symbol.isLet) {
      append("let ")
    }
    else {
      append("var ")
    }
    append(text(symbol.presentableName).bold())
  }
  else {
    if (symbol is SwiftParameterSymbol) {
      appendParameterNames(symbol)
    }
    else {
      append(text(symbol.presentableName).bold())
    }
  }

  // With a use site, the optional level is adjusted for that context; a null result falls back to
  // the declared type.
  val type = if (originalElement != null)
    symbol.swiftType.adjustOptionalLevelForContext(symbol, originalElement) ?: symbol.swiftType
  else symbol.swiftType

  // Unknown and soft types get no ": Type" annotation.
  if (type !== SwiftType.UNKNOWN && type !is SwiftSoftType) {
    append(": ").append(type.presentableText)
  }
  val initializer = symbol.getInitializer()
  // The initializer is shown only when the context adjustment left the type equal to the declared
  // type.
  if (initializer != null && type == symbol.swiftType) {
    append(" = ").append(SwiftExpressionTrimRenderer.render(initializer))
  }

  append(symbol.modifiers.generateBody())
}

/**
 * Examples: external "at" and internal "index" give "at index" with the internal name in italics;
 * "x"/"x" gives just "x"; no external name and internal "x" gives an italic "x".
 */
private fun HtmlBuilder.appendParameterNames(symbol: SwiftParameterSymbol) {
  val nameInfo = symbol.nameInfo
  val externalName = nameInfo.externalName
  val internalName = nameInfo.internalName

  val printExternal = externalName != null
  // A null internal name prints even when the external name is also null, so a parameter with
  // neither name still shows the wildcard.
  val printInternal = internalName == null || internalName != externalName

  if (printExternal) {
    append(text(externalName!!).bold())
  }

  if (printInternal) {
    if (printExternal) {
      append(" ")
    }

    // A missing internal name is shown as the wildcard
    val internalNameStr = SwiftNameUtil.notNullizeWithWildcard(internalName)
    append(text(internalNameStr).bold().italic())
  }
}

/**
 * Finds the case's declaration to show its raw value or tuple payload; any other declaration, or
 * none, leaves just "case name".
 */
fun HtmlBuilder.appendEnumCaseHint(enumCase: SwiftEnumCaseSymbol, project: Project) {
  appendContainingClass(enumCase)
  append("case ").append(text(enumCase.name).bold())
  val enumCaseDecl = enumCase.locateDefinition(project)
  if (enumCaseDecl is SwiftRawEnumCase) {
    // A raw case without a value expression adds nothing after its name.
    enumCaseDecl.rawValueAssignment?.expression?.let { append(" = ").append(SwiftExpressionTrimRenderer.render(it)) }
  }
  else if (enumCaseDecl is SwiftTaggedEnumCase) {
    val typeElement = enumCaseDecl.tupleTypeElement
    append("(")
    // A payload item gets a label only when it has both a name identifier and a name, for example
    // "(x: Int, String)".
    append(typeElement.items.joinToString(", ") { item ->
      val name = item.name
      val identifier = item.nameIdentifier
      (if (identifier != null && name != null) "$name: " else "") + item.typeElement.type.presentableText
    })
    append(")")
  }
}

/**
 * Synthesized members get an italic "synthesized" marker in place of their containing type.
 * Members with no containing type get no prefix. Any prefix is followed by a line break.
 */
fun HtmlBuilder.appendContainingClass(symbol: SwiftMemberSymbol) {
  if (symbol.isSynthetic) {
    append(text("synthesized").italic())
    br()
  }
  else symbol.containingTypeSymbol?.let {
    appendClassHint(it, bold = false)
    br()
  }
}

/**
 * Library module files are shown by their module name, other files by file name, and symbols
 * without a file add nothing.
 */
fun StringBuilder.appendContainingFile(symbol: SwiftSymbol) {
  val file = symbol.containingFile ?: return
  val helper = SwiftLibraryModuleFileHelper.forLibraryModuleFile(file)
  val moduleName = helper?.moduleName?.toString() ?: file.name
  append("<div class='content'>")
  append("<span class='grayed'>")
  append(text(moduleName).italic())
  append("</span>")
  append("</div>")
}

/**
 * Example: T conforming to Equatable, U, and the requirement T.Element == U give "<T: Equatable, U
 * where T.Element == U>"; the where clause sits inside the angle brackets.
 */
fun HtmlBuilder.appendGenerics(declaration: SwiftGenericOwnerSymbol) {
  val generics = declaration.genericParametersInfo
  // Without generic parameters nothing is written, and requirements are skipped as well.
  if (generics.genericParameters.isEmpty()) return
  append("<")
  var comma = false
  generics.genericParameters.forEach { genericParameter ->
    if (comma) {
      append(", ")
    }
    comma = true
    append(genericParameter.name)

    val superTypes = genericParameter.rawSuperTypes
    appendSuperTypes(superTypes)
  }

  val requirements = generics.requirements
  if (requirements.isNotEmpty()) {
    append(" where ")
    // The flag is reset so the first requirement gets no leading comma.
    comma = false
    requirements.forEach {
      if (comma) {
        append(", ")
      }
      comma = true
      append(it.targetType.presentableText)
      // Same-type requirements use "==", and every other kind is shown as a conformance with ":".
      append(if (it.kind == SwiftRequirementInfo.Kind.sameType) " == " else ": ")
      append(it.expectedType.presentableText)
    }
  }
  append(">")
}

/**
 * Writes ": A, B", placing a separator after every item that is not the same instance as the last
 * one; an empty list writes nothing.
 */
private fun HtmlBuilder.appendSuperTypes(superTypes: List<SwiftClassType>) {
  if (superTypes.isEmpty()) return
  append(": ")
  val last = superTypes.last()
  superTypes.forEach { superType ->
    append(superType.presentableText)
    if (superType !== last) {
      append(", ")
    }
  }
}

private fun HtmlBuilder.appendAttributes(attributes: SwiftAttributesInfo) {
  attributes.attributes.forEach {
    append("@").append(it.name)
    it.rawValue?.let { value ->
      append("(").append(value).append(")")
    }
    append(" ")
  }
  append(attributes.declarationSpecifiers.presentation(true))
}

/**
 * A labelled item prints its external name plainly; an unlabelled one falls back to its internal
 * name in italics with a colon, or to the bare type. Example: (to: String) plus an item with
 * internal name count, type Int and default 1 gives "(to: String, count: Int = 1)".
 */
private fun HtmlBuilder.appendFunctionType(@NlsSafe throwsText: String, type: SwiftFunctionType, addReturnType: Boolean) {
  append("(")

  type.domain.items.let { items ->
    if (items.isNotEmpty()) {
      items.last().let { last ->
        items.forEach { item ->
          val elementType = item.swiftType
          item.externalName.let { name ->
            if (name.isNullOrEmpty()) {
              item.internalName.let {
                if (!it.isNullOrEmpty()) {
                  append(text(it + ":").italic()).append(" ")
                }
              }
            }
            else append(name).append(": ")
          }

          append(elementType.presentableText)
          item.initializer?.let { append(" = ").append(SwiftExpressionTrimRenderer.render(it)) }
          if (item !== last) {
            append(", ")
          }
        }
      }
    }
  }

  append(")")
  // For initializers the throws text follows the closing parenthesis directly, with no arrow.
  if (!addReturnType) {
    append(throwsText)
    return
  }

  val image = type.image
  append(throwsText)
  when {
    // A function-typed result appends its own parameter list after the arrow, and the throws text
    // stays with the declaration it belongs to.
    image is SwiftFunctionType -> {
      append(" -> ")
      // A result of (Int) -> Bool gives ") throws -> (Int) -> Bool", and deeper function-typed
      // results recurse the same way.
      appendFunctionType("", image, true)
    }
    else -> {
      // Void results drop the arrow, so a plain function ends at ")".
      if (!SwiftTypeUtil.equalsToVoid(image)) {
        append(" -> ")
        append(image.presentableText)
      }
    }
  }
}

/**
 * After attributes, kind text and bold name, the precedence group is added as " : Name" unless it
 * is missing or named DefaultPrecedence.
 */
fun HtmlBuilder.appendOperatorHint(symbol: SwiftOperatorSymbol) {
  appendAttributes(symbol.swiftAttributes)
  append(symbol.declarationKind.descriptiveText).append(" ")
  append(text(symbol.name).bold())
  (symbol.precedence?.getName()).takeIf { it != "DefaultPrecedence" }?.let {
    append(" : $it")
  }
}

/**
 * Module hints are just attributes, kind text and the bold module name.
 */
fun HtmlBuilder.appendModuleHint(symbol: SwiftModuleSymbol) {
  appendAttributes(symbol.swiftAttributes)
  append(symbol.declarationKind.descriptiveText).append(" ")
  append(text(symbol.name).bold())
}
