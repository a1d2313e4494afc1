/*
 * Maps a Swift declaration, given as a symbol, a PSI element or both, to a code-assistant icon,
 * optionally overlaid with optional, constant, static, test and visibility marks. The three public
 * entry points all call calculateIcon with a request mode. Fast skips base-type resolution and
 * test detection. Full performs them. Deferred returns the fast icon at once and lets IconDeferrer
 * swap in the full one later. calculateIcon picks a base icon by declaration kind and hands the
 * harder kinds to helpers, then appendVisibility may pair the result with an access-level icon;
 * unexpected inputs are logged through error and yield null.
 */
@file:JvmName("SwiftSymbolIconUtil")

package com.jetbrains.swift.presentation

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.ui.IconDeferrer
import com.intellij.ui.IconManager
import com.intellij.ui.PlatformIcons
import com.intellij.ui.RowIcon
import com.intellij.util.BitUtil
import com.jetbrains.cidr.lang.OCIcons
import com.jetbrains.cidr.lang.OCLog.LOG
import com.jetbrains.cidr.lang.OCTestFrameworks
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel.*
import com.jetbrains.swift.presentation.IconRequest.*
import com.jetbrains.swift.psi.SwiftArgumentListItem
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeclarationKind.*
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol

import icons.CidrLangIcons
import icons.CidrProjectModelIcons
import icons.SwiftIcons

import javax.swing.Icon

import org.jetbrains.annotations.Contract
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel
import com.jetbrains.swift.codeinsight.resolve.isStatic

/**
 * Only the five nominal type kinds map to icons here. Any other kind, such as typeAlias, returns
 * null without logging, unlike getTypeIcon(kind, isExtension), which logs an error.
 */
fun iconForType(declarationKind: SwiftDeclarationKind): Icon? {
  return when (declarationKind) {
    classDeclaration -> CidrLangIcons.CodeAssistantClass
    actorDeclaration -> CidrLangIcons.CodeAssistantActor
    protocolDeclaration -> CidrLangIcons.CodeAssistantProtocol
    enumDeclaration -> CidrLangIcons.CodeAssistantEnum
    structDeclaration -> CidrLangIcons.CodeAssistantStruct
    else -> null
  }
}

/**
 * Deferral needs a symbol. With only an element, calculateIcon warns and computes the Full icon
 * synchronously instead.
 */
@Contract("null, null, _, _ -> null")
fun calculateMaybeDeferredFullIcon(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  @Iconable.IconFlags flags: Int
): Icon? = calculateIcon(symbol, element, project, Deferred, flags)

@Contract("null, null, _, _ -> null")
fun calculateFullIcon(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  @Iconable.IconFlags flags: Int
): Icon? = calculateIcon(symbol, element, project, Full, flags)

/**
 * Fast never resolves extension base types and never runs test detection, so it stays cheap enough
 * for synchronous use.
 */
@Contract("null, null, _, _ -> null; !null, _, _, _ -> !null")
fun calculateFastIcon(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  @Iconable.IconFlags flags: Int
): Icon? = calculateIcon(symbol, element, project, Fast, flags)

private fun calculateIcon(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  request: IconRequest,
  @Iconable.IconFlags flags: Int
): Icon? {
  // A Deferred request without a symbol is turned into one recursive Full call, so the rest of
  // this function never sees Deferred with a null symbol.
  if (request === Deferred && symbol == null) {
    LOG.warn("Defer is only available for symbols")
    return calculateIcon(null, element, project, Full, flags)
  }

  // The element's kind wins over the symbol's kind. If neither is known, the null kind falls to
  // the else branch and the result is null without any logging.
  val typeIcon: Icon? =
    when ((element as? SwiftNamedElement)?.declarationKind ?: symbol?.declarationKind) {
      // Classes and structs can carry a test mark, so they go through getTypeIcon, which may
      // defer. Actors, protocols and enums get fixed icons.
      classDeclaration, structDeclaration -> getTypeIcon(symbol, element, project, request)
      actorDeclaration -> CidrLangIcons.CodeAssistantActor
      protocolDeclaration -> CidrLangIcons.CodeAssistantProtocol
      enumDeclaration -> CidrLangIcons.CodeAssistantEnum
      typeAlias, associatedType -> CidrLangIcons.CodeAssistantType
      globalFunction,
      localFunction,
      prefixOperatorFunction,
      infixOperatorFunction,
      postfixOperatorFunction,
        -> CidrLangIcons.CodeAssistantFunction
      initializer, deinitializer -> CidrLangIcons.CodeAssistantMember
      prefixOperator, infixOperator, postfixOperator -> CidrLangIcons.CodeAssistantOperator
      enumCase -> CidrLangIcons.CodeAssistantEnumConst
      parameter, inlinedParameter -> CidrLangIcons.CodeAssistantParameter
      module -> CidrProjectModelIcons.Framework
      precedenceGroup -> SwiftIcons.PrecedenceGroup
      extensionDeclaration -> getExtensionIcon(symbol, element, project, request)
      method -> getMethodIcon(symbol, element, project, request)
      subscript -> getSubscriptIcon(symbol, element)
      globalVariable,
      localVariable,
      tupleTypeItem,
      property,
      argument,
        -> getVariableIcon(symbol, element)
      else -> null
    }

  // Visibility is only added on top of a non-null base icon, so unknown kinds stay null.
  return typeIcon?.let { appendVisibility(symbol, element, request, flags, it) }
}

private fun appendVisibility(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  request: IconRequest,
  @Iconable.IconFlags flags: Int,
  icon: Icon
): Icon  {
  // Without a symbol, the element's own symbol is fetched only in Full mode. A Fast request for a
  // bare element therefore gets no visibility mark.
  val symbolToUse = symbol ?: ((element as? SwiftSymbolDeclarator<*>)?.takeIf{request === Full}?.swiftSymbol)
  return symbolToUse?.let { appendVisibility(it, icon, flags) } ?: icon
}

fun appendVisibility(
  symbol: SwiftSymbol,
  icon: Icon,
  @Iconable.IconFlags flags: Int
): Icon {
  // With flags = 0, the base icon is returned unwrapped.
  if (!BitUtil.isSet(flags, Iconable.ICON_FLAG_VISIBILITY)) return icon
  // The when covers every access level. PUBLIC and OPEN share one icon, so they look the same.
  val visibilityIcon = when (getAccessLevel(symbol)) {
    FILEPRIVATE -> AllIcons.Nodes.FilePrivate
    PRIVATE -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Private)
    INTERNAL -> IconManager.getInstance().getPlatformIcon(PlatformIcons.Local)
    PUBLIC -> com.intellij.util.PlatformIcons.PUBLIC_ICON
    OPEN -> com.intellij.util.PlatformIcons.PUBLIC_ICON
  }

  // The base icon sits in slot 0 and the visibility icon in slot 1, so the two are drawn side by
  // side.
  return RowIcon(2).apply {
    setIcon(icon, 0)
    setIcon(visibilityIcon, 1)
  }
}

private fun getKind(
  element: PsiElement?,
  symbol: SwiftSymbol?
) : SwiftDeclarationKind? {
  // Uses the same precedence as calculateIcon, so both agree on the kind of a mixed symbol/element
  // pair.
  return ((element as? SwiftNamedElement)?.declarationKind ?: symbol?.declarationKind)
}

fun getTypeIcon(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  request: IconRequest
): Icon? {
  // Passes itself as the factory, so defer's Fast and Full calls run the rest of this function
  // rather than recursing into defer.
  if (request === Deferred) return defer(symbol, element, project, ::getTypeIcon)
  val kind = getKind(element, symbol)
  // A class or struct reached with neither a named element nor a symbol is logged as an error.
  if (kind == null) {
    return error(symbol, element)
  }
  // The test mark is only computed for Full requests. The extension flag is false, so only plain
  // type icons are produced here.
  return getTypeIcon(kind, false)?.let {
      icon -> icon.withTestMarkIfTest(request == Full && OCTestFrameworks.isTestClassOrStruct(symbol as OCSymbol?, element, project))
  }
}

/**
 * isExtension picks the extension variant, for example (enumDeclaration, true) gives
 * CodeAssistantEnumExtension. Kinds other than the five nominal types are logged and return null.
 */
fun getTypeIcon(kind: SwiftDeclarationKind, isExtension: Boolean): Icon? {
  return when (kind) {
    classDeclaration -> if (isExtension) CidrLangIcons.CodeAssistantClassExtension else CidrLangIcons.CodeAssistantClass
    actorDeclaration -> if (isExtension) CidrLangIcons.CodeAssistantActorExtension else CidrLangIcons.CodeAssistantActor
    protocolDeclaration -> if (isExtension) CidrLangIcons.CodeAssistantProtocolExtension else CidrLangIcons.CodeAssistantProtocol
    enumDeclaration -> if (isExtension) CidrLangIcons.CodeAssistantEnumExtension else CidrLangIcons.CodeAssistantEnum
    structDeclaration -> if (isExtension) CidrLangIcons.CodeAssistantStructExtension else CidrLangIcons.CodeAssistantStruct
    else -> {
      LOG.error("unknown kind")
      return null
    }
  }
}

fun getExtensionIcon(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  request: IconRequest
): Icon? {
  return when {
    request === Deferred -> defer(symbol, element, project, ::getExtensionIcon)
    // In Full mode the extended type is resolved, so an extension of an enum shows the
    // enum-extension icon. In Fast mode, or when resolution fails, the generic class-extension
    // icon is used.
    symbol is SwiftExtensionSymbol -> {
      val baseClassSymbol = if (request === Full) symbol.resolveBaseTypeSymbol() else null
      if (baseClassSymbol != null) {
        // If the resolved base kind is not a nominal type, getTypeIcon logs and returns null, and
        // the whole extension icon becomes null.
        getTypeIcon(baseClassSymbol.declarationKind, true)?.let { icon ->
          val isTest = OCTestFrameworks.isTestClassOrStruct(symbol as OCSymbol?, element, project)
          icon.withTestMarkIfTest(isTest)
        }
      }
      else CidrLangIcons.CodeAssistantClassExtension
    }
    // For a bare element, Full mode fetches its symbol and recurses with a null element. The
    // symbol branch then handles it, and test detection runs without the element.
    element is SwiftExtensionDeclaration -> {
      val swiftSymbol = if (request === Full) element.swiftSymbol else null
      if (swiftSymbol != null) getExtensionIcon(swiftSymbol, null, project, Full)
      else CidrLangIcons.CodeAssistantClassExtension
    }
    else -> error(symbol, element)
  }
}

fun getMethodIcon(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  request: IconRequest
): Icon? {
  // The symbol branch is checked before the element branch. The optional and static marks come
  // straight from the declaration in every mode, but the test mark needs a Full request.
  return when {
    request === Deferred -> defer(symbol, element, project, ::getMethodIcon)
    symbol is SwiftFunctionSymbol -> CidrLangIcons.CodeAssistantMember
      .withOptionalMarkIfOptional(isOptional(symbol))
      .withStaticMarkIfStatic(symbol.isStatic)
      .withTestMarkIfTest(request === Full && OCTestFrameworks.isTestMethodOrFunction(symbol as OCSymbol?, element, project))
    element is SwiftFunctionDeclaration -> CidrLangIcons.CodeAssistantMember
      .withOptionalMarkIfOptional(isOptional(element))
      .withStaticMarkIfStatic(element.isStatic())
      .withTestMarkIfTest(request === Full && OCTestFrameworks.isTestMethodOrFunction(symbol as OCSymbol?, element, project))
    else -> error(symbol, element)
  }
}

/**
 * Subscripts take no request, so they never defer and never get a test mark.
 */
private fun getSubscriptIcon(symbol: SwiftSymbol?, element: PsiElement?): Icon? {
  return when {
    symbol is SwiftSubscriptSymbol -> CidrLangIcons.CodeAssistantMember
      .withOptionalMarkIfOptional(isOptional(symbol))
      .withStaticMarkIfStatic(symbol.isStatic)
    element is SwiftSubscriptDeclaration -> CidrLangIcons.CodeAssistantMember
      .withOptionalMarkIfOptional(isOptional(element))
      .withStaticMarkIfStatic(element.isStatic())
    else -> error(symbol, element)
  }
}

private fun getVariableIcon(symbol: SwiftSymbol?, element: PsiElement?): Icon? {
  // Collects the three flags that decide which marks the variable icon gets, whichever source they
  // come from.
  data class Var(
    val isOptional: Boolean,
    val isLet: Boolean,
    val isStatic: Boolean
  )

  fun varBySymbol(symbol: SwiftVariableSymbol) =
    Var(isOptional(symbol), symbol.isLet, symbol.isStatic)

  fun varByPsiVariable(variable: SwiftVariable): Var? {
    /**
     * A variable whose declaration is not a SwiftVariableDeclaration yields null, which ends in
     * error below.
     */
    val declaration = variable.findDeclaration() as? SwiftVariableDeclaration ?: return null
    return Var(isOptional(declaration), declaration.isConstant, declaration.isStatic())
  }

  // Tuple items, argument list items and argument symbols carry none of these flags, so they get
  // the plain field icon.
  fun varByTupleTypeItem() = Var(false, false, false)

  // A variable symbol takes precedence over PSI. A null from any branch is logged through error.
  val v = when {
    symbol is SwiftVariableSymbol -> varBySymbol(symbol)
    element is SwiftVariable -> varByPsiVariable(element)
    element is SwiftTupleTypeItem
        || element is SwiftArgumentListItem
        || symbol is SwiftArgumentSymbol -> varByTupleTypeItem()
    else -> null
  } ?: return error(symbol, element)

  // The base icon is chosen by kind separately from the flags. If the flags were found but the
  // kind is not variable-like, that is logged too.
  val baseIcon = when (getKind(element, symbol)) {
    globalVariable -> CidrLangIcons.CodeAssistantGlobal
    localVariable -> CidrLangIcons.CodeAssistantLocal
    tupleTypeItem, argument -> CidrLangIcons.CodeAssistantField
    property -> CidrLangIcons.CodeAssistantField
    else -> return error(symbol, element)
  }

  // The optional step comes first, while the icon is still the plain base icon that asOptional
  // compares against.
  return baseIcon
    .withOptionalMarkIfOptional(v.isOptional)
    .withConstMarkIfConstant(v.isLet)
    .withStaticMarkIfStatic(v.isStatic)
}

/**
 * Logs and returns null so it can be the value of any when branch or elvis fallback.
 */
private fun error(symbol: SwiftSymbol?, element: PsiElement?): Icon? {
  LOG.error("unexpected types $symbol, $element")
  return null
}

/**
 * Only the exact field, member and property icons have optional variants. For example,
 * CodeAssistantLocal passes through unchanged, so optional locals and globals show no optional
 * mark.
 */
private fun Icon.asOptional(): Icon {
  return when (this) {
    CidrLangIcons.CodeAssistantField -> CidrLangIcons.CodeAssistantFieldOptional
    CidrLangIcons.CodeAssistantMember -> CidrLangIcons.CodeAssistantMemberOptional
    CidrLangIcons.CodeAssistantProperty -> CidrLangIcons.CodeAssistantPropertyOptional
    else -> this
  }
}

private fun Icon.withOptionalMarkIfOptional(isOptional: Boolean): Icon = if (isOptional) asOptional() else this

private fun Icon.withConstMarkIfConstant(isConstant: Boolean): Icon = if (isConstant) OCIcons.getConstIcon(this) else this

private fun Icon.withStaticMarkIfStatic(isStatic: Boolean): Icon = if (isStatic) OCIcons.getStaticIcon(this) else this

/**
 * If OCIcons has no test variant for this icon, the unmarked icon is kept.
 */
private fun Icon.withTestMarkIfTest(test: Boolean): Icon = if (test) OCIcons.getTestIcon(this) ?: this else this

/**
 * On a symbol, optional is read from its declaration specifiers. The PSI overload below reads it
 * from the attributes instead.
 */
private fun isOptional(symbol: SwiftSymbol): Boolean = symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)

private fun isOptional(attributesHolder: SwiftAttributesHolder) = attributesHolder.attributes.isOptional

// Shows the fast icon right away and replaces it with the full one once it has been computed.
private fun defer(
  symbol: SwiftSymbol?,
  element: PsiElement?,
  project: Project,
  create: (SwiftSymbol?, PsiElement?, Project, IconRequest) -> Icon?
): Icon? {
  // The symbol is preferred as the deferral key, with the element as fallback. With neither,
  // nothing is deferred and null is returned.
  val key = symbol ?: element ?: return null
  // If no fast icon can be built, null is returned and no background computation is scheduled.
  val fastIcon = create(symbol, element, project, Fast) ?: return null
  // If the Full computation yields null, the fast icon stays, so a deferred icon never turns
  // blank.
  return IconDeferrer.getInstance().defer(fastIcon, key) { create(symbol, element, project, Full) ?: fastIcon }
}
