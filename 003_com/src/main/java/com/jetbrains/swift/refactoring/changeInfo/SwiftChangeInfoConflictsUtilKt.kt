/*
 * Finds naming, signature, visibility and error-handling conflicts for Swift extract-method and
 * change-signature refactorings, and gathers them as messages in a MultiMap keyed by the offending
 * PSI element, or by null when no element applies. collectClosureConflicts and
 * collectMethodConflicts are the main entry points. They turn SwiftChangeMethodInfo into a
 * synthetic function type, then look for same-named members in the containing type and its
 * supertypes, or for same-named global symbols, and also check the parameter list itself. The
 * public visibility and throws helpers are separate checks over existing declarations and usages.
 * They share getNameWithParent for message text, while hasSameSignatures serves the lookup checks.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.highlighting.SwiftThrowingExpressionVisitor
import com.jetbrains.swift.codeinsight.intention.statementSequence
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftCanBeStatic
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftPropertySymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil
import java.util.EnumSet
import java.util.HashSet
import java.util.LinkedHashSet
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFromReference
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isOverridableFrom
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

/**
 * Checks only declarations in the statement list that directly holds the anchor, skipping those
 * that start inside range. If anchor is null or its parent is not a SwiftStatementOwner, only the
 * duplicate-parameter check runs.
 */
fun collectClosureConflicts(
  anchor: PsiElement?,
  range: TextRange,
  changeInfo: SwiftChangeMethodInfo
): MultiMap<PsiElement, String> {
  val conflicts = MultiMap.create<PsiElement, String>()
  (anchor?.parent as? SwiftStatementOwner)?.let { addConflictsFromVariables(changeInfo.functionName, it, range, conflicts) }
  addConflictsFromDuplicateParameters(changeInfo, conflicts)

  return conflicts
}

/**
 * With a containingType, conflicts are searched among members of that type and its supertypes;
 * without one, among global functions and variables. originalSymbol is skipped by both searches so
 * the declaration being changed never conflicts with itself, and isStatic limits member matches to
 * the same staticness.
 */
fun collectMethodConflicts(
  context: PsiElement,
  containingType: SwiftTypeSymbol?,
  changeInfo: SwiftChangeMethodInfo,
  originalSymbol: SwiftCallableSymbol?,
  isStatic: Boolean
): MultiMap<PsiElement, String> {
  val conflicts = MultiMap.create<PsiElement, String>()
  val functionType = createFunctionType(changeInfo)
  val functionName = changeInfo.functionName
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
 * Builds the function type the changed signature will have, using only available parameters. Each
 * item takes its external name from signatureLabel and has no initializer, is neither variadic nor
 * optional, and has an empty resolve result. The type is marked throwing for any throwKind other
 * than NONE.
 */
private fun createFunctionType(changeInfo: SwiftChangeMethodInfo): SwiftFunctionType {
  val items = changeInfo.parameters
    .filter { it.isAvailable }
    .map { parameter ->
      object : SwiftFunctionDomainType.ParameterItem {
        override fun getExternalName(): String? {
          return parameter.signatureLabel
        }

        override fun getInitializer(): SwiftExpression? {
          return null
        }

        override fun getSwiftType(): SwiftType {
          return parameter.type
        }

        override fun getInternalName(): String? {
          // An empty local name is mapped to null rather than passed on as an empty internal name.
          return if (parameter.localName.isNotEmpty()) parameter.localName else null
        }

        override fun isVariadic(): Boolean {
          return false
        }

        override fun isOptional(): Boolean {
          return false
        }

        override fun getResolveResult(): SwiftResolveResult<SwiftSymbol> {
          return SwiftResolveResult.empty()
        }
      }
    }
  // The domain is built from the items in parameter order, so order matters for the later
  // label-by-label comparison.
  return SwiftTypeFactory.getInstance().run {
    createFunctionType(
      createDomainTypeOfItems(*items.toTypedArray()),
      changeInfo.returnType,
      changeInfo.throwKind !== SwiftCallableSymbol.ThrowKind.NONE
    )
  }
}

/**
 * Conflicts here have a null key because they concern the signature, not an element in the code.
 */
private fun addConflictsFromInaccessibleParameters(changeInfo: SwiftChangeMethodInfo,
                                                   conflicts: MultiMap<PsiElement, String>) {
  changeInfo.parameters.forEach { parameter ->
    // Removed parameters, or kept ones that lost their local name, make the original variable unreachable
    if (!parameter.isAvailable || parameter.localName.isEmpty() && parameter.originalName.isNotEmpty()) {
      // Because && binds tighter than ||, a parameter is reported when it was removed, or when it
      // is kept with an empty local name and a non-empty original name. A new parameter with both
      // names empty is never reported.
      conflicts.putValue(null, SwiftBundle.message("extract.method.variable.0.will.no.longer.be.accessible", parameter.originalName))
    }
  }
}

/**
 * Only available parameters with non-empty local names take part. names holds the first occurrence
 * of each name and duplicates holds the repeats, so the names a, b, a, a yield exactly one
 * message, for a. Message order follows HashSet iteration and is not defined.
 */
private fun addConflictsFromDuplicateParameters(changeInfo: SwiftChangeMethodInfo,
                                                conflicts: MultiMap<PsiElement, String>) {
  val names = HashSet<String>()
  val duplicates = HashSet<String>()
  changeInfo.parameters.forEach {
    val name = it.localName
    if (it.isAvailable && name.isNotEmpty()) {
      if (names.contains(name)) {
        duplicates.add(name)
      }
      else {
        names.add(name)
      }
    }
  }
  duplicates.forEach {
    conflicts.putValue(null, SwiftBundle.message("extract.method.at.least.two.parameters.have.name.0", it))
  }
}

private fun addConflictsFromVariables(name: String,
                                      context: SwiftStatementOwner,
                                      fragmentRange: TextRange,
                                      conflicts: MultiMap<PsiElement, String>) {
  // A variable declaration statement can declare several variables, and each is checked on its
  // own. Callable declarations are checked as a whole by their name.
  statementSequence(context).forEach { statement ->
    if (statement is SwiftVariableDeclaration) {
      statement.variables?.forEach { addConflictsFromNamedDeclaration(it, name, fragmentRange, conflicts) }
    }
    if (statement is SwiftCallableDeclaration<*>) {
      addConflictsFromNamedDeclaration(statement, name, fragmentRange, conflicts)
    }
  }
}

private fun addConflictsFromNamedDeclaration(declaration: SwiftNamedElement,
                                             name: String,
                                             fragmentRange: TextRange,
                                             conflicts: MultiMap<PsiElement, String>) {
  if (declaration.name == name) {
    val textRange = declaration.textRange
    // TextRange.contains treats the end offset as exclusive. With a fragment of [10, 50), a
    // declaration starting at 50 is outside and is reported, while one starting at 10 is not.
    if (!fragmentRange.contains(textRange.startOffset)) {
      val declarationKind = declaration.declarationKind
      conflicts.putValue(declaration, SwiftBundle.message("extract.method.function.0.will.conflict.with.1.2",
                                                          name, declarationKind.descriptiveText, declaration.name))
    }
  }
}

private fun addConflictsFromSuperclasses(changeInfo: SwiftChangeMethodInfo,
                                         functionType: SwiftFunctionType,
                                         containingType: SwiftTypeSymbol,
                                         originalSymbol: SwiftCallableSymbol?,
                                         isStatic: Boolean,
                                         context: PsiElement,
                                         conflicts: MultiMap<PsiElement, String>) {
  val functionName = changeInfo.functionName
  // With no original symbol, the new declaration is treated as a method.
  val originalKind = originalSymbol?.declarationKind ?: SwiftDeclarationKind.method
  // With no available parameters and a kind other than subscript, fields of the same name are also
  // searched. For example, a parameterless method renamed to size is also matched against a field
  // named size.
  val kinds = if (functionType.domain.itemCount() == 0 && originalKind !== SwiftDeclarationKind.subscript) {
    EnumSet.of(originalKind, SwiftDeclarationKind.field)
  }
  else {
    originalKind.asEnumSet()
  }

  // Records one conflict, keyed by the virtual PSI element of the clashing symbol. When the clash
  // lives in an extension, the message names the extended base type, or the extension's own name
  // if the base cannot be resolved. The message wording follows originalKind.
  fun addConflict(conflictSymbol: SwiftMemberSymbol,
                  conflictType: SwiftTypeSymbol) {
    val conflictTypeDeclarationKind = conflictType.declarationKind
    val conflictTypeName = if (conflictTypeDeclarationKind === SwiftDeclarationKind.extensionDeclaration) {
      conflictType as SwiftExtensionSymbol
      conflictType.resolveBaseTypeSymbol()?.name ?: conflictType.name
    }
    else {
      conflictType.name
    }
    val conflictKind = conflictSymbol.declarationKind.descriptiveText
    val typeKind = conflictTypeDeclarationKind.descriptiveText
    val message = when (originalKind) {
      SwiftDeclarationKind.initializer ->
        SwiftBundle.message("change.signature.initializer.will.conflict.with.0.in.1.2", conflictKind, typeKind, conflictTypeName)
      SwiftDeclarationKind.subscript ->
        SwiftBundle.message("change.signature.subscript.will.conflict.with.0.in.1.2", conflictKind, typeKind, conflictTypeName)
      else ->
        SwiftBundle.message("extract.method.method.0.will.conflict.with.1.in.2.3", functionName, conflictKind, typeKind, conflictTypeName)
    }
    conflicts.putValue(SwiftPsiUtil.getVirtualPsiElement(conflictSymbol, conflictSymbol.project), message)
  }

  val place = SwiftPlace.of(context)
  val memberProcessor = SwiftSymbolProcessor.create(functionName, place, kinds, Processor { symbol ->
    if (symbol === originalSymbol) return@Processor true
    // Symbols that are not members, or that have no containing type, cannot clash here and are
    // skipped.
    val conflictDeclarationType = (symbol as? SwiftMemberSymbol)?.containingTypeSymbol ?: return@Processor true
    val otherIsStatic = symbol is SwiftCanBeStatic && symbol.isStatic
    // For an initializer, only static properties count as clashes, whatever isStatic is. For every
    // other case, a symbol whose staticness differs from isStatic is skipped.
    if (originalKind === SwiftDeclarationKind.initializer && symbol is SwiftPropertySymbol) {
      if (!otherIsStatic) {
        return@Processor true
      }
    }
    else if (otherIsStatic != isStatic) {
      return@Processor true
    }

    // A property clashes by name alone. A callable clashes only when labels and type match through
    // hasSameSignatures. Any other symbol is ignored.
    when (symbol) {
      is SwiftPropertySymbol -> Unit
      is SwiftCallableSymbol -> if (!hasSameSignatures(functionType, symbol.swiftDeclaredType)) return@Processor true
      else -> return@Processor true
    }

    addConflict(symbol, conflictDeclarationType)

    // By the Processor convention, returning false asks the caller to stop processing once a
    // conflict has been recorded.
    return@Processor false
  })
  // Walks containingType and its supertypes without type substitution and skips empty extensions.
  // Each visited symbol passes its members through memberProcessor.
  SwiftSuperTypesWalker
    .withRawTypes(place, SymbolStateProcessor { symbol, state -> symbol.processMembers(memberProcessor, state) })
    .skipEmptyExtensions()
    .walkUnsubstituted(containingType)
}

private fun addConflictsFromFunctions(functionName: String,
                                      functionType: SwiftFunctionType,
                                      originalSymbol: SwiftCallableSymbol?,
                                      context: PsiElement,
                                      conflicts: MultiMap<PsiElement, String>) {
  // Global variables of the same name are searched only when the new function has no available
  // parameters; otherwise only global functions are.
  val kinds = if (functionType.domain.itemCount() != 0) {
    SwiftDeclarationKind.globalFunction.asEnumSet()
  }
  else {
    EnumSet.of(SwiftDeclarationKind.globalFunction, SwiftDeclarationKind.globalVariable)
  }
  val memberProcessor = SwiftSymbolProcessor.create(functionName, SwiftPlace.of(context), kinds, Processor { symbol ->
    if (symbol === originalSymbol) return@Processor true

    // A global variable clashes by name alone, while a global function must also match labels and
    // type.
    when (symbol) {
      is SwiftVariableSymbol -> Unit
      is SwiftCallableSymbol -> if (!hasSameSignatures(functionType, symbol.swiftDeclaredType)) return@Processor true
      else -> return@Processor true
    }

    conflicts.putValue(SwiftPsiUtil.getVirtualPsiElement(symbol, context.project),
                       SwiftBundle.message("extract.method.function.0.will.conflict.with.1.2",
                                           functionName, symbol.declarationKind.descriptiveText, symbol.name))
    return@Processor false
  })
  // The search covers the global symbols of the resolve configuration that applies to context.
  val globalSymbols = SwiftResolveService.getInstance(context.project).let { resolveService ->
    resolveService.getGlobalSymbolsFor(resolveService.getConfiguration(context))
  }
  globalSymbols.process(memberProcessor, SwiftGlobalSymbols.ProcessingContext())
}

/**
 * Returns without reporting unless element is a callable declaration whose symbol has a containing
 * type. A conflict is reported on that declaration when symbol, at the new visibility, can no
 * longer be overridden from that type.
 */
fun addVisibilityOverridenConflict(
  element: PsiElement?,
  visibility: SwiftAccessLevel,
  symbol: SwiftCallableSymbol,
  conflicts: MultiMap<PsiElement, String>
) {
  val declaration = element as? SwiftCallableDeclaration<*> ?: return
  val swiftSymbol = declaration.swiftSymbol as? SwiftCallableSymbol ?: return
  val containingType = swiftSymbol.containingTypeSymbol ?: return
  if (!isOverridableFrom(symbol, containingType, visibility)) {
    val declarationKind = symbol.declarationKind.descriptiveText
    val name = getNameWithParent(symbol)
    val typeKind = containingType.declarationKind.descriptiveText
    val typeName = getNameWithParent(containingType)
    val message = SwiftBundle.message("change.signature.0.1.will.no.longer.be.visible.from.overriding.0.in.2.3",
                                      declarationKind, name, typeKind, typeName)
    conflicts.putValue(declaration, message)
  }
}

fun addVisibilityConflict(
  element: PsiElement?,
  visibility: SwiftAccessLevel,
  symbol: SwiftCallableSymbol,
  conflicts: MultiMap<PsiElement, String>
) {
  if (element !is SwiftPsiElement) return
  // The new visibility is used for both access levels passed to the accessibility check.
  if (!isAccessibleFromReference(symbol, element, SwiftAccessLevels(visibility, visibility))) {
    // The search is not strict, so element itself counts when it is a member declaration.
    val memberDeclaration = PsiTreeUtil.getContextOfType(element, SwiftMemberDeclaration::class.java, false)
    // If the enclosing member does not declare a symbol, the symbol of its containing class is
    // used instead.
    val memberSymbol = (memberDeclaration as? SwiftSymbolDeclarator)?.swiftSymbol ?: memberDeclaration?.containingClass?.swiftSymbol
    // If no enclosing symbol is found, the message names the containing file, and the kind falls
    // back to "file".
    val memberName = memberSymbol?.let { getNameWithParent(it) } ?: element.containingFile.virtualFile.name
    val memberKind = memberSymbol?.declarationKind?.descriptiveText ?: "file"

    val declarationKind = symbol.declarationKind.descriptiveText
    val name = getNameWithParent(symbol)
    val message = SwiftBundle.message("change.signature.0.1.with.2.visibility.wont.be.accessible.from.3.4",
                                      declarationKind, name, visibility, memberKind, memberName)
    conflicts.putValue(element, message)
  }
}

/**
 * Splits usages into declarations to check and calls that the refactoring will update. Collecting
 * those calls first keeps them from being reported as unhandled throwing calls. The LinkedHashSets
 * drop duplicates and keep usage order.
 */
fun addRemovingThrowsConflicts(usages: Array<UsageInfo>, conflicts: MultiMap<PsiElement, String>) {
  val calls = LinkedHashSet<SwiftCall<*>>()
  val declarations = LinkedHashSet<SwiftCallableDeclaration<*>>()
  usages.forEach {
    if (it.element is SwiftCallableDeclaration<*>) {
      declarations.add(it.element as SwiftCallableDeclaration<*>)
    } else if (it.element != null) {
      // For a usage that is not a declaration, only a Swift call resolved from it is kept;
      // otherwise the usage is dropped.
      SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(it.element!!)?.let {
        calls.add(it)
      }
    }
  }

  declarations.forEach {
    addRemovingThrowsConflicts(it, calls, conflicts)
  }
}

private fun addRemovingThrowsConflicts(declaration: SwiftCallableDeclaration<*>,
                                       calls: Set<SwiftCall<*>>,
                                       conflicts: MultiMap<PsiElement, String>) {
  val swiftSymbol = declaration.swiftSymbol as? SwiftCallableSymbol ?: return
  val nameWithParent = getNameWithParent(swiftSymbol) ?: return
  val message = SwiftBundle.message("change.signature.0.can.throw.but.thrown.errors.are.not.handled", nameWithParent)
  // Reports throwing calls that are not among the updated calls. Every throwing logical binary
  // expression is reported, keyed by its containing element.
  val throwingExpressionVisitor = object : SwiftThrowingExpressionVisitor() {
    override fun visit(throwingExpression: SwiftExpression) {
      if (throwingExpression is SwiftCall<*> && !calls.contains(throwingExpression)) {
        conflicts.putValue(throwingExpression, message);
      }
    }

    override fun visit(throwingExpression: SwiftLogicalBinaryExpression) {
      conflicts.putValue(throwingExpression.containingPsiElement, message)
    }
  }

  // Nested control-flow owners are not entered, so throwing code inside them is not checked
  // against this declaration.
  declaration.accept(object : SwiftRecursiveVisitor() {
    override fun visitControlFlowOwner(o: SwiftControlFlowOwner) {
      return
    }

    // A do-catch with a default catch clause is skipped entirely. Any other do-catch is still
    // searched.
    override fun visitDoCatchStatement(o: SwiftDoCatchStatement) {
      if (o.hasDefaultCatchClause())
        return
      super.visitDoCatchStatement(o)
    }

    override fun visitTryExpression(o: SwiftTryExpression) {
      // Only a throwing try operator sends the expression to the throwing-expression visitor.
      // super is not called, so the recursive walk does not go further into a try expression.
      if (o.tryOperator.isThrowing) {
        throwingExpressionVisitor.process(o)
      }
    }
  })
}

/**
 * Type symbols give their qualified name. Members are prefixed with the qualified name of their
 * containing type, with an extension unwrapped to its type, so a member load in an extension of
 * Foo becomes Foo.load. Any other symbol gives its bare name.
 */
private fun getNameWithParent(symbol: SwiftSymbol): String {
  return when (symbol) {
    is SwiftTypeSymbol -> SwiftClassSymbolUtil.getQualifiedName(symbol, false)
    is SwiftMemberSymbol -> {
      val containingTypeName = symbol.containingTypeSymbol
        ?.let { it.unwrapExtension() }
        ?.let { SwiftClassSymbolUtil.getQualifiedName(it, false) }
      containingTypeName?.let { "$containingTypeName.${symbol.name}" } ?: symbol.name
    }
    else -> symbol.name
  }
}

private fun hasSameSignatures(first: SwiftFunctionType, second: SwiftFunctionType): Boolean {
  val firstItems = first.domain.items
  val secondItems = second.domain.items
  // Signatures with different parameter counts never match. For example, (a:b:) against (a:) fails
  // here.
  if (firstItems.size != secondItems.size) return false
  // External labels are compared pair by pair before the whole types are compared, so (x: Int) and
  // (y: Int) do not match.
  firstItems.zip(secondItems).forEach { (firstItem, secondItem) ->
    if (firstItem.externalName != secondItem.externalName) return false
  }
  return first == second
}
