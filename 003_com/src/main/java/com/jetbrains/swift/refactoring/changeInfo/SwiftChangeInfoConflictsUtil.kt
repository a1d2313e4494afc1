/*
 * Collects refactoring conflicts for Swift signature changes and method extraction as a MultiMap
 * from a PSI element to localized messages, where a null key holds a message tied to no element.
 * The closure and method collectors build a candidate function type from the available parameters.
 * They then look for same-named declarations among sibling statements, supertype members or global
 * symbols, and add messages for parameters that lose access or share a local name. The visibility
 * helpers test whether a callable stays overridable or reachable from a given place. The async and
 * throws extensions scan a declaration body for expressions that are not among the calls gathered
 * from usages, and message names are built by walking up containing types.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.intellij.util.containers.MultiMap
import com.intellij.util.text.nullize
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncExpressionVisitor
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftThrowingExpressionVisitor
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFromReference
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isOverridableFrom
import com.jetbrains.swift.codeinsight.resolve.isInvalid

/**
 * Only checks sibling statements and duplicate parameter names, with no supertype, global-symbol
 * or inaccessible-parameter checks. Declarations that start inside range are treated as part of
 * the fragment being extracted and are not reported.
 */
fun collectClosureConflicts(anchor: PsiElement?, range: TextRange, changeInfo: SwiftChangeMethodInfo): MultiMap<PsiElement, String> {
  val conflicts = MultiMap.create<PsiElement, String>()

  // When anchor is null or its parent is not a SwiftStatementOwner, only the duplicate-parameter
  // check contributes messages.
  anchor?.parent?.let {
    if (it is SwiftStatementOwner) addConflictsFromVariables(changeInfo.functionName, it, range, conflicts)
  }

  addConflictsFromDuplicateParameters(changeInfo, conflicts)

  return conflicts
}

/**
 * A non-null containingType selects the supertype member search; otherwise global symbols are
 * searched. originalSymbol is excluded in both searches so the callable being changed never
 * conflicts with itself.
 */
fun collectMethodConflicts(context: PsiElement, containingType: SwiftTypeSymbol?, changeInfo: SwiftChangeMethodInfo,
                           originalSymbol: SwiftCallableSymbol?, isStatic: Boolean): MultiMap<PsiElement, String> {

  val conflicts = MultiMap.create<PsiElement, String>()

  val functionName = changeInfo.functionName
  // The type is built once and compared against each same-named callable found by the searches
  // below.
  val functionType = createFunctionType(changeInfo)

  if (containingType != null) {
    addConflictsFromSuperclasses(changeInfo, functionType, containingType, originalSymbol, isStatic, context, conflicts)
  }
  else {
    addConflictsFromFunctions(functionName, functionType, originalSymbol, context, conflicts)
  }

  addConflictsFromInaccessibleParameters(changeInfo, conflicts)
  addConflictsFromDuplicateParameters(changeInfo, conflicts)

  return conflicts
}

/**
 * Only parameters with isAvailable become domain items. Each item takes its external name from
 * signatureLabel and its type from the parameter, and has no initializer, is neither optional nor
 * variadic, and has an empty resolve result. The throwing flag comes from asyncThrowsKind.
 */
private fun createFunctionType(changeInfo: SwiftChangeMethodInfo): SwiftFunctionType {
  val items = changeInfo.parameters
    .filter(SwiftChangeParameterInfo::isAvailable)
    .map {
      object : SwiftFunctionDomainType.ParameterItem {
        override fun getExternalName() = it.signatureLabel
        /**
         * nullize turns an empty local name into null, so a parameter without a local name gets no
         * internal name.
         */
        override fun getInternalName() = it.localName.nullize()
        override fun getInitializer() = null

        override fun getSwiftType() = it.type
        override fun getResolveResult() = SwiftResolveResult.empty<SwiftSymbol>()

        override fun isOptional() = false
        override fun isVariadic() = false
      }
    }

  val factory = SwiftTypeFactory.getInstance()
  val domain = factory.createDomainTypeOfItems(items)
  return factory.createFunctionType(domain, changeInfo.returnType, changeInfo.asyncThrowsKind.isThrowing, false)
}

/**
 * Reports a parameter that had an original name but is now unavailable or has an empty local name.
 * For example, originalName "x" with isAvailable false adds a message, while an empty originalName
 * is always skipped. Messages use the null key.
 */
private fun addConflictsFromInaccessibleParameters(changeInfo: SwiftChangeMethodInfo, conflicts: MultiMap<PsiElement, String>) {
  for (param in changeInfo.parameters) {
    if (param.originalName.isEmpty() || (param.isAvailable && param.localName.isNotEmpty())) continue
    conflicts.putValue(null, SwiftBundle.message("extract.method.variable.0.will.no.longer.be.accessible", param.originalName))
  }
}

/**
 * The first use of a local name goes into names and any later use goes into duplicates, so locals
 * a, b, a, a yield one message for "a". Unavailable parameters and empty names are ignored.
 */
private fun addConflictsFromDuplicateParameters(changeInfo: SwiftChangeMethodInfo, conflicts: MultiMap<PsiElement, String>) {
  val names = HashSet<String>()
  val duplicates = HashSet<String>()

  for (param in changeInfo.parameters) {
    val name = param.localName

    if (!param.isAvailable || name.isEmpty()) continue
    if (names.contains(name)) {
      duplicates.add(name)
      continue
    }

    names.add(name)
  }

  for (duplicate in duplicates) {
    conflicts.putValue(null, SwiftBundle.message("extract.method.at.least.two.parameters.have.name.0", duplicate))
  }
}

private fun addConflictsFromVariables(name: String, context: SwiftStatementOwner,
                               fragmentRange: TextRange, conflicts: MultiMap<PsiElement, String>) {

  // Both checks run for every statement, so a statement that is a variable declaration and also
  // callable would be checked both ways.
  for (statement in SwiftPsiUtil.statementSequence(context)) {
    if (statement is SwiftVariableDeclaration) {
      // The ?. skips a variable declaration whose variables list is null.
      statement.variables?.forEach {
        addConflictsFromNamedDeclaration(it, name, fragmentRange, conflicts)
      }
    }

    if (statement is SwiftCallableDeclaration<*>) {
      addConflictsFromNamedDeclaration(statement, name, fragmentRange, conflicts)
    }
  }
}

/**
 * The name comparison is exact. A declaration whose start offset falls in fragmentRange, for
 * example offset 15 in range 10..20, belongs to the fragment and is not reported.
 */
private fun addConflictsFromNamedDeclaration(declaration: SwiftNamedElement, name: String,
                              fragmentRange: TextRange, conflicts: MultiMap<PsiElement, String>) {

  if (declaration.name != name) return
  if (fragmentRange.contains(declaration.textRange.startOffset)) return

  val parameterizedMessage = "extract.method.function.0.will.conflict.with.1.2"
  // The arguments are the new function name, the kind text of the clashing declaration and its
  // name.
  val message = SwiftBundle.message(parameterizedMessage, name, declaration.declarationKind.descriptiveText, declaration.name)
  conflicts.putValue(declaration, message)
}

/**
 * Searches containingType and its supertypes for a member with the new name whose static-ness and
 * signature match. A missing originalSymbol is treated as a method.
 */
private fun addConflictsFromSuperclasses(changeInfo: SwiftChangeMethodInfo, functionType: SwiftFunctionType,
                         containingType: SwiftTypeSymbol, originalSymbol: SwiftCallableSymbol?,
                         isStatic: Boolean, context: PsiElement, conflicts: MultiMap<PsiElement, String>) {

  val functionName = changeInfo.functionName
  val originalKind = originalSymbol?.declarationKind ?: SwiftDeclarationKind.method
  // A parameterless non-subscript callable can also clash with a property of the same name. So
  // changing foo to take zero parameters searches methods and properties named foo, while one
  // parameter searches methods only.
  val kinds = if (functionType.domain.itemCount() == 0 && originalKind != SwiftDeclarationKind.subscript) {
    EnumSet.of(originalKind, SwiftDeclarationKind.property)
  }
  else {
    originalKind.asEnumSet()
  }

  val place = SwiftPlace.of(context)
  val memberProcessor: SwiftSymbolProcessor =
    object : SwiftAbstractSymbolProcessor<SwiftSymbol>(functionName, place, kinds) {
      override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        // Returning true means keep processing, so invalid states and non-matching symbols are
        // passed over.
        if (state.isInvalid()) {
          return true
        }

        // This cast assumes every delivered member is a SwiftMemberSymbol, and it throws
        // otherwise.
        symbol as SwiftMemberSymbol

        if (symbol == originalSymbol) {
          return true
        }

        val containingTypeSymbol = symbol.containingTypeSymbol ?: return true
        val otherIsStatic = symbol.isStatic

        // For an initializer, a variable counts only when it is static. In other cases the other
        // member's static-ness must equal isStatic, so an instance method is never compared with a
        // static one.
        if (originalKind == SwiftDeclarationKind.initializer && symbol is SwiftVariableSymbol) {
          if (!otherIsStatic) return true
        }
        else if (otherIsStatic != isStatic) {
          return true
        }

        // A variable already matched by name and kind counts as a clash. A callable clashes only
        // when its declared type has the same signature as functionType in this context.
        val symbolSignatureMatches = if (symbol is SwiftVariableSymbol) {
          true
        }
        else {
          symbol is SwiftCallableSymbol && functionType.hasSameSignature(symbol.swiftDeclaredType, SwiftContext.of(context))
        }

        if (symbolSignatureMatches) {
          addSuperclassConflict(originalKind, functionName, conflicts, context, symbol, containingTypeSymbol)
          // Returning false stops this processor after recording the first matching member.
          return false
        }

        return true
      }
    }

  // The walker feeds the members of containingType and of each supertype, with raw unsubstituted
  // types, to memberProcessor and skips extensions that are empty.
  SwiftSuperTypesWalker.withRawTypes(place) { symbol, state ->
    symbol.processMembers(memberProcessor, state)
  }
    .skipEmptyExtensions()
    .walkUnsubstituted(containingType)
}

/**
 * The global counterpart of the supertype search matches global functions, plus global variables
 * when the new function has no parameters. The same exclusion and signature test apply.
 */
private fun addConflictsFromFunctions(functionName: String, functionType: SwiftFunctionType,
                                      originalSymbol: SwiftCallableSymbol?, context: PsiElement,
                                      conflicts: MultiMap<PsiElement, String>) {
  val kinds = if (functionType.domain.itemCount() == 0) {
    EnumSet.of(SwiftDeclarationKind.globalFunction, SwiftDeclarationKind.globalVariable)
  }
  else {
    SwiftDeclarationKind.globalFunction.asEnumSet()
  }

  val memberProcessor: SwiftSymbolProcessor =
    object : SwiftAbstractSymbolProcessor<SwiftSymbol>(functionName, SwiftPlace.of(context), kinds) {
      override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        if (state.isInvalid()) {
          return true
        }
        if (symbol == originalSymbol ) {
          return true
        }

        val symbolSignatureMatches = if (symbol is SwiftVariableSymbol) {
          true
        }
        else {
          symbol is SwiftCallableSymbol && functionType.hasSameSignature(symbol.swiftDeclaredType, SwiftContext.of(context))
        }

        if (symbolSignatureMatches) {
          // The message is keyed on a PSI element obtained for the symbol, not on context.
          val virtualPsiElement = SwiftPsiUtil.getVirtualPsiElement(symbol, context.project)
          conflicts.putValue(virtualPsiElement,
                             SwiftBundle.message("extract.method.function.0.will.conflict.with.1.2", functionName,
                                                 symbol.declarationKind.descriptiveText, symbol.name))
          return false
        }

        return true
      }
    }

  // The global symbol table is taken for the build configuration that is active for context.
  val activeConfiguration = SwiftConfigurationUtil.getActiveConfiguration(context)
  val globalSymbols = SwiftResolveService.getInstance(context.project).getGlobalSymbolsFor(activeConfiguration)
  globalSymbols.process(memberProcessor, SwiftGlobalSymbols.ProcessingContext())
}

/**
 * Does nothing unless element is a callable declaration whose symbol is a callable inside a type.
 * When symbol at the new visibility is not overridable from that type, the overriding declaration
 * gets a message naming both qualified names.
 */
fun addVisibilityOverridenConflict(
    element: PsiElement?,
    visibility: SwiftAccessLevel,
    symbol: SwiftCallableSymbol,
    conflicts: MultiMap<PsiElement, String>
) {
  val callableDeclaration = element as? SwiftCallableDeclaration<*> ?: return
  val swiftSymbol = callableDeclaration.swiftSymbol as? SwiftCallableSymbol ?: return
  val containingTypeSymbol  = swiftSymbol.containingTypeSymbol ?: return
  val project = callableDeclaration.project

  if (isOverridableFrom(symbol, containingTypeSymbol, project, visibility)) return

  val declarationKind = symbol.declarationKind.descriptiveText
  val name = getNameWithParent(symbol, project)
  val typeDeclarationKind = containingTypeSymbol.declarationKind.descriptiveText
  val typeName = getNameWithParent(containingTypeSymbol, project)
  val message = SwiftBundle.message("change.signature.0.1.will.no.longer.be.visible.from.overriding.0.in.2.3",
                                    declarationKind, name, typeDeclarationKind, typeName)
  conflicts.putValue(callableDeclaration, message)
}

/**
 * The symbol is checked as if both of its access levels were the new visibility. When it is not
 * accessible from element, the message names the enclosing member or type, or the file name with
 * kind "file" when neither has a symbol.
 */
fun addVisibilityConflict(element: PsiElement?, visibility: SwiftAccessLevel, symbol: SwiftCallableSymbol,
                          conflicts: MultiMap<PsiElement, String>) {
  if (element !is SwiftPsiElement) return

  if (!isAccessibleFromReference(symbol, element, SwiftAccessLevels(visibility, visibility))) {
    // Passing false lets element itself count when it is a member declaration.
    val memberDeclaration = PsiTreeUtil.getContextOfType(element, SwiftMemberDeclaration::class.java, false)
    // falls back to the containing type when the member itself has no symbol
    val memberSymbol: SwiftSymbol? = memberDeclaration?.asSwiftSymbol() ?: memberDeclaration?.containingClass?.swiftSymbol
    val memberName: Any = memberSymbol?.let { getNameWithParent(it, element.project)}
                          ?: element.containingFile.virtualFile.name
    val memberKind = memberSymbol?.declarationKind?.descriptiveText ?: "file"
    val kind = symbol.declarationKind.descriptiveText
    val name = getNameWithParent(symbol, element.project)
    val message = SwiftBundle.message("change.signature.0.1.with.2.visibility.wont.be.accessible.from.3.4",
                           kind, name, visibility, memberKind, memberName)
    conflicts.putValue(element, message)
  }
}

/**
 * Splits usages into callable declarations and the calls that SwiftObjcChangeSignatureUtils finds
 * for other elements. Null elements and usages without a call are dropped, and the sets collapse
 * repeats.
 */
fun collectCallsAndDeclarations(usages: Array<UsageInfo>): Pair<Set<SwiftCall<*>>, Set<SwiftCallableDeclaration<*>>> {
  val calls = mutableSetOf<SwiftCall<*>>()
  val declarations = mutableSetOf<SwiftCallableDeclaration<*>>()

  for (usage in usages) {
    val element = usage.element
    if (element is SwiftCallableDeclaration<*>) {
      declarations += element
    }
    else if (element != null) {
      val call = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(element)
      if (call != null) {
        calls += call
      }
    }
  }

  return calls to declarations
}

/**
 * Visits async expressions inside declaration. A call is reported unless it is in calls, the set
 * built from the usages, while a logical binary expression is always reported at its containing
 * PSI element.
 */
fun MultiMap<PsiElement, String>.addRemovingAsyncConflicts(declaration: SwiftCallableDeclaration<*>,
                                                           calls: Set<SwiftCall<*>>) {
  val symbol = declaration.swiftSymbol as? SwiftCallableSymbol ?: return
  val name = getNameWithParent(symbol, declaration.project)
  if (name != null) {
    val message = SwiftBundle.message("change.signature.0.is.async.but.not.awaited", name)
    object : SwiftAsyncExpressionVisitor() {
      override fun visit(asyncExpression: SwiftExpression) {
        if (asyncExpression is SwiftCall<*> && asyncExpression !in calls) {
          this@addRemovingAsyncConflicts.putValue(asyncExpression, message)
        }
      }

      override fun visit(asyncExpression: SwiftLogicalBinaryExpression) {
        this@addRemovingAsyncConflicts.putValue(asyncExpression.containingPsiElement, message)
      }
    }.process(declaration)
  }
}

/**
 * Mirrors the async check for throwing expressions, again skipping calls that come from the
 * usages.
 */
fun MultiMap<PsiElement, String>.addRemovingThrowsConflicts(declaration: SwiftCallableDeclaration<*>,
                                                            calls: Set<SwiftCall<*>>) {
  val symbol = declaration.swiftSymbol as? SwiftCallableSymbol ?: return
  val name = getNameWithParent(symbol, declaration.project)
  if (name != null) {
    val message = SwiftBundle.message("change.signature.0.can.throw.but.thrown.errors.are.not.handled", name)
    object : SwiftThrowingExpressionVisitor() {
      override fun visit(throwingExpression: SwiftExpression) {
        if (throwingExpression is SwiftCall<*> && throwingExpression !in calls) {
          this@addRemovingThrowsConflicts.putValue(throwingExpression, message)
        }
      }

      override fun visit(throwingExpression: SwiftLogicalBinaryExpression) {
        this@addRemovingThrowsConflicts.putValue(throwingExpression.containingPsiElement, message)
      }
    }.process(declaration)
  }
}

/**
 * Builds the name recursively, using the containing type's qualified name as the parent for a
 * member symbol and no parent otherwise. For example, member bar of type Inner whose own
 * containing type is Outer yields the chain Outer, Inner, bar.
 */
private fun getNameWithParent(symbol: SwiftSymbol, project: Project): QualifiedName? {
  val parent = (symbol as? SwiftMemberSymbol)?.containingTypeSymbol?.let {
    getNameWithParent(it, project)
  }
  return QualifiedName(parent, symbol.name)
}

private fun addSuperclassConflict(originalKind: SwiftDeclarationKind, functionName: String,
            conflicts: MultiMap<PsiElement, String>, context: PsiElement,
            conflictSymbol: SwiftMemberSymbol, conflictType: SwiftTypeSymbol) {
  val conflictTypeDeclarationKind = conflictType.declarationKind
  // For an extension, the resolved base type's name is used, falling back to the extension's own
  // name when the base type or its name is missing.
  val conflictTypeName = if (conflictTypeDeclarationKind == SwiftDeclarationKind.extensionDeclaration) {
    conflictType as SwiftExtensionSymbol
    conflictType.resolveBaseTypeSymbol()?.let { it.name ?: conflictType.name } ?: conflictType.name
  }
  else {
    conflictType.name
  }

  val name = conflictSymbol.declarationKind.descriptiveText
  val typeName = conflictTypeDeclarationKind.descriptiveText

  // Only the method message includes functionName. Initializer and subscript messages name only
  // the clashing member's kind and the type.
  val message = when (originalKind) {
    SwiftDeclarationKind.initializer ->
      SwiftBundle.message("change.signature.initializer.will.conflict.with.0.in.1.2", name, typeName, conflictTypeName)
    SwiftDeclarationKind.subscript ->
      SwiftBundle.message("change.signature.subscript.will.conflict.with.0.in.1.2", name, typeName, conflictTypeName)
    else ->
      SwiftBundle.message("extract.method.method.0.will.conflict.with.1.in.2.3", functionName, name, typeName, conflictTypeName)
  }

  // The message is keyed on the PSI element obtained for the conflicting symbol, so it points at
  // the clashing member rather than at context.
  conflicts.putValue(SwiftPsiUtil.getVirtualPsiElement(conflictSymbol, context.project), message)
}
