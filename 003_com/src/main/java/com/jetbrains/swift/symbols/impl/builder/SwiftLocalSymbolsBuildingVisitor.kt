/*
 * Walks a Swift PSI tree recursively and collects symbols declared inside local scopes, such as
 * function bodies, closures, control-flow statements and accessor blocks, into the name-keyed
 * `symbols` multimap. Three stacks track the walk: `localScopes` holds the enclosing scope,
 * `contexts` the enclosing symbol, and `memberContexts` the enclosing member symbol. Every push is
 * paired with a pop in a `finally`, so an exception cannot leave them unbalanced.
 * `processDeclaration` hands each declaration to a per-scope `SwiftLocalSymbolBuilder`, which
 * reports results through the shared `builder` lambda. For `#if` directives, only the branch whose
 * condition holds is visited.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.codeinsight.resolve.SwiftScopeFactory
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftCaptureVariable
import com.jetbrains.swift.psi.SwiftCaseCondition
import com.jetbrains.swift.psi.SwiftCaseItem
import com.jetbrains.swift.psi.SwiftCatchClause
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftClosureParameterClause
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftConditionalDirective
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration
import com.jetbrains.swift.psi.SwiftDirectiveCondition
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfDirective
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftInlinedParameter
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftWhileStatement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.ArrayDeque

/**
 * @param file all types in this file will be processed
 */
internal class SwiftLocalSymbolsBuildingVisitor(private val file: PsiFile) : SwiftRecursiveVisitor() {
  /**
   * This is a result of visitor. It will be partly filled by [state].
   */
  val symbols = MostlySingularMultiMap<String, SwiftSymbol>()

  /**
   * Used by `findSymbol` as the fallback resolver when no collected symbol or containing type
   * matches.
   */
  private val resolveService = SwiftResolveService.getInstance(file.project)
  /**
   * Innermost scope is on top, since `push` and `peek` work at the front. When empty, the walk is
   * at file level and `processDeclaration` records nothing.
   */
  private val localScopes = ArrayDeque<SwiftScope>()
  /**
   * The top symbol is passed as the context of each local declaration; `peek` yields null when the
   * stack is empty.
   */
  private val contexts = ArrayDeque<SwiftSymbol>()
  /**
   * Holds only those entries of `contexts` that are `SwiftMemberSymbol`, kept in step by
   * `pushContext` and `popContext`.
   */
  private val memberContexts = ArrayDeque<SwiftMemberSymbol>()

  /**
   * Sink for every produced symbol; same-named symbols accumulate under one key rather than
   * replacing each other.
   */
  private val builder = { symbol: SwiftSymbol ->
    symbols.add(symbol.name, symbol)
  }
  /**
   * Root state bound to the file and the `builder` sink. `getBuilder` derives per-scope states
   * from it, and `acceptCondition` falls back to it outside any local scope.
   */
  private val state = SwiftBuildingServiceImpl.createStateFromPSI(file, builder)

  private fun accept(element: PsiElement) {
    element.accept(this)
  }

  /**
   * If the element resolves to a member symbol, the scope is entered inside that symbol's context,
   * so declarations within get it as their context; otherwise only the scope is entered.
   */
  private fun doInLocalScope(element: PsiElement, block: () -> Unit) {
    val symbol = (element as? SwiftNamedMemberDeclaration<*>)?.let { findSymbol(it) }
    if (symbol != null) {
      doWithContext(symbol) {
        doInLocalScope(findScope(element), block)
      }
    } else {
      doInLocalScope(findScope(element), block)
    }
  }

  /**
   * Runs `block` with the element's symbol as context, or with the current context unchanged when
   * the element is not a named member or does not resolve.
   */
  private fun doWithContext(element: PsiElement, block: () -> Unit) {
    val symbol = (element as? SwiftNamedMemberDeclaration<*>)?.let { findSymbol(it) }
    if (symbol != null) {
      doWithContext(symbol, block)
    } else {
      block()
    }
  }

  private fun doWithContext(symbol: SwiftSymbol, block: () -> Unit) {
    pushContext(symbol)
    try {
      block()
    } finally {
      popContext()
    }
  }

  /**
   * `memberContexts` grows only for member symbols, and `popContext` tests the popped symbol the
   * same way, so both stacks stay aligned.
   */
  private fun pushContext(symbol: SwiftSymbol) {
    if (symbol is SwiftMemberSymbol)
      memberContexts.push(symbol)
    contexts.push(symbol)
  }

  private fun popContext() {
    val symbol = contexts.pop()
    if (symbol is SwiftMemberSymbol)
      memberContexts.pop()
  }

  /**
   * Scopes must nest LIFO, and the assert checks that the popped scope is the one pushed.
   */
  private fun doInLocalScope(scope: SwiftScope, block: () -> Unit) {
    localScopes.push(scope)
    try {
      block()
    } finally {
      // scope knows its builder, if it was created
      val prevScope = localScopes.pop()
      // A builder lives only while its scope is open, so declarations seen after the scope closes
      // never reach a stale builder.
      builders.remove(scope)
      assert(prevScope == scope)
    }
  }

  /**
   * Only callables with a generic clause are handled here; the generic parameters are recorded in
   * the callable's own scope and context.
   */
  private fun processCallableDeclaration(callable: SwiftCallableDeclaration<*>) {
    val generics = callable.genericParameterClause ?: return
    doInLocalScope(callable) { accept(generics) }
  }

  /**
   * Global declarations and class members return early, and so does anything met outside a local
   * scope; the rest goes to the current scope's builder.
   */
  private fun processDeclaration(element: SwiftPsiElement) {
    val isManuallyProcessed = isGlobalDeclaration(element) ||
                              isClassMember(element)
    if (isManuallyProcessed) return
    val scope = localScopes.peek() ?: return
    val localState = getBuilder(scope)
    localState.processLocalDeclaration(element.node, contexts.peek())
  }

  /**
   * One builder per open scope, created lazily by `getBuilder` and dropped when `doInLocalScope`
   * exits.
   */
  private val builders = HashMap<SwiftScope, SwiftLocalSymbolBuilder<ASTNode>>()

  /**
   * Returns the local symbol builder for the scope, creating it on first use.
   */
  private fun getBuilder(
    scope: SwiftScope
  ): SwiftLocalSymbolBuilder<ASTNode> {
    // The member context and scope are captured only on first creation; later calls for the same
    // scope reuse that builder even if `memberContexts` has changed since.
    return builders.computeIfAbsent(scope) {
      val memberContext = memberContexts.peek()
      val builderState = state
        .withMemberContext(memberContext)
        .withScope(scope)
      SwiftLocalSymbolBuilder(builderState)
    }
  }

  /**
   * An exact name-and-offset match in `symbols` wins. For `let x = 1` followed by a nested `let x
   * = 2`, both sit under "x" and the text offset picks the right one. Otherwise a member is looked
   * up in its containing type's symbol, found recursively, and anything else goes to the resolve
   * service.
   */
  private fun findSymbol(element: SwiftNamedElement): SwiftSymbol? {
    val name = element.name ?: return null
    // check for precise symbol to avoid symbol shadowing.
    val precizeSymbol = symbols
      .get(name)
      .find { it.offset == element.textOffset }
    if (precizeSymbol != null) {
      return precizeSymbol
    }
    // otherwise look the member up in its containing type, or resolve it directly
    val containingClass = (element as? SwiftMemberDeclaration)?.containingClass
    val container = if (element !is SwiftMemberDeclaration || containingClass == null)
      null
    else findSymbol(containingClass)
    return if (container is SwiftTypeSymbol) {
      SwiftResolveService.getInstance(element.project).findMember(container, element)
    } else {
      resolveService.findSymbol(element, false, true)
    }
  }

  /**
   * The declaration is recorded before its children. With exactly one pattern, as in `let handler
   * = { ... }`, children are visited with that variable's symbol as context; `let a = 1, b = 2`
   * gives no extra context.
   */
  override fun visitVariableDeclaration(o: SwiftVariableDeclaration) {
    processDeclaration(o)
    val patternToDeclare = o.variables.singleOrNull()
    if (patternToDeclare != null) {
      doWithContext(patternToDeclare) {
        super.visitVariableDeclaration(o)
      }
    } else {
      super.visitVariableDeclaration(o)
    }
  }

  /**
   * Children are visited first, then the clause is recorded in the scope opened by
   * `processParameterClause`.
   */
  override fun visitParameterClause(o: SwiftParameterClause) {
    super.visitParameterClause(o)
    processDeclaration(o)
  }

  override fun visitClosureParameterClause(o: SwiftClosureParameterClause) {
    super.visitClosureParameterClause(o)
    processDeclaration(o)
  }

  override fun visitInlinedParameter(o: SwiftInlinedParameter) {
    super.visitInlinedParameter(o)
    processDeclaration(o)
  }

  override fun visitCaptureVariable(o: SwiftCaptureVariable) {
    super.visitCaptureVariable(o)
    processDeclaration(o)
  }

  /**
   * Outside any local scope the whole file serves as the scope. Names bound by the guard are
   * excluded from its else block; if `exclude` returns null, the unchanged scope is used.
   */
  override fun visitGuardStatement(o: SwiftGuardStatement) {
    val currentLocalScope = localScopes.peek() ?: SwiftScopeFactory.toScope(file)
    val elseBlock = o.elseBlock
    // symbols bound by guard are not visible inside its else block
    val guardScope = elseBlock?.let {
      currentLocalScope.exclude(it) ?: currentLocalScope
    } ?:
    currentLocalScope
    doInLocalScope(guardScope) { super.visitGuardStatement(o) }
  }

  /**
   * The scope starts after the binding's end, so in `if let x = x` the initializer's `x` cannot
   * see the new binding. The initializer is visited first, then the binding is recorded in a
   * nested entry of the same scope.
   */
  override fun visitOptionalBindingVariable(o: SwiftOptionalBindingVariable) {
    val currentLocalScope = localScopes.peek() ?: SwiftScopeFactory.toScope(file)
    // We should discard symbol in initializer,
    // which itself is placed in scope of existing symbol
    val scope = currentLocalScope.withStartOffset(o.textRange.endOffset)
    doInLocalScope(scope) {
      super.visitOptionalBindingVariable(o)
      doInLocalScope(scope) {
        processDeclaration(o)
      }
    }
  }

  override fun visitCaseItem(o: SwiftCaseItem) {
    super.visitCaseItem(o)
    processDeclaration(o)
  }

  override fun visitCaseCondition(o: SwiftCaseCondition) {
    super.visitCaseCondition(o)
    processDeclaration(o)
  }

  /**
   * The loop variable is recorded after the children, inside the loop's own scope.
   */
  override fun visitForInStatement(o: SwiftForInStatement) {
    doInLocalScope(o) {
      super.visitForInStatement(o)
      processDeclaration(o)
    }
  }

  override fun visitIfStatement(o: SwiftIfStatement) {
    doInLocalScope(o) {
      super.visitIfStatement(o)
    }
  }

  override fun visitWhileStatement(o: SwiftWhileStatement) {
    doInLocalScope(o) {
      super.visitWhileStatement(o)
    }
  }

  override fun visitCatchClause(o: SwiftCatchClause) {
    doInLocalScope(o) {
      super.visitCatchClause(o)
      processDeclaration(o)
    }
  }

  /**
   * The function itself is recorded in the enclosing scope first, then its generics, parameters
   * and body. The body opens its own scope through `visitCodeBlock`.
   */
  override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
    processDeclaration(o)
    processCallableDeclaration(o)
    processParameterClause(o, o.codeBlock)
    processFunctionBody(o.codeBlock, o)
  }

  /**
   * With a doc comment, the scope starts at its first comment and excludes the parameter clause
   * itself; otherwise the code block's scope is used. With neither, parameters are not recorded.
   */
  private fun processParameterClause(callable: SwiftCallableDeclaration<*>, codeBlock: PsiElement?) {
    val params = callable.parameterClause ?: return
    val scope = findScopeWithDocComments(callable)
                ?: codeBlock?.let { findScope(it) }
                ?: return
    doWithContext(callable) {
      doInLocalScope(scope) {
        accept(params)
      }
    }
  }

  private fun processFunctionBody(codeBlock: SwiftCodeBlock?, o: SwiftCallableDeclaration<*>) {
    doWithContext(o) {
      codeBlock?.let {
        accept(codeBlock)
      }
    }
  }

  override fun visitTypeAliasDeclaration(o: SwiftTypeAliasDeclaration) {
    super.visitTypeAliasDeclaration(o)
    processDeclaration(o)
  }

  override fun visitInitializerDeclaration(o: SwiftInitializerDeclaration) {
    processCallableDeclaration(o)
    processParameterClause(o, o.codeBlock)
    processFunctionBody(o.codeBlock, o)
  }

  /**
   * Generic parameters and parameters are recorded once; both accessor forms are then visited
   * under the subscript's symbol.
   */
  override fun visitSubscriptDeclaration(o: SwiftSubscriptDeclaration) {
    processCallableDeclaration(o)
    val implicitGetter = o.implicitGetterClause
    val getterSetterBlock = o.modifierBlock
    // Parameters are declared once, scoped to the implicit getter if present, else to the accessor block.
    processParameterClause(o, implicitGetter ?: getterSetterBlock)
    doWithContext(o) {
      implicitGetter?.let { accept(implicitGetter) }
      getterSetterBlock?.let { accept(getterSetterBlock) }
    }
  }

  override fun visitSwitchCase(o: SwiftSwitchCase) {
    doInLocalScope(o) {
      super.visitSwitchCase(o)
    }
  }

  override fun visitDeinitializerDeclaration(o: SwiftDeinitializerDeclaration) {
    doInLocalScope(o) {
      super.visitDeinitializerDeclaration(o)
    }
  }

  override fun visitClosureExpression(o: SwiftClosureExpression) {
    doInLocalScope(o) {
      super.visitClosureExpression(o)
    }
  }

  override fun visitModifierClause(o: SwiftModifierClause) {
    doInLocalScope(o) {
      super.visitModifierClause(o)
      processDeclaration(o)
    }
  }

  override fun visitCodeBlock(o: SwiftCodeBlock) {
    doInLocalScope(o) {
      super.visitCodeBlock(o)
    }
  }

  /**
   * The label is recorded inside the statement's scope before the body is visited.
   */
  override fun visitLabeledStatement(o: SwiftLabeledStatement) {
    doInLocalScope(o) {
      processDeclaration(o)
      super.visitLabeledStatement(o)
    }
  }

  /**
   * `super` is not called, so branches whose condition fails are never visited.
   */
  override fun visitIfDirective(o: SwiftIfDirective) {
    processConditionalDirective(o)
  }

  /**
   * Recorded only when inside a local scope; members are then visited with the type as context.
   */
  override fun visitTypeDeclaration(o: SwiftTypeDeclaration) {
    processTypeDeclaration(o)
    // may contain local types
    doWithContext(o) {
      super.visitTypeDeclaration(o)
    }
  }

  // Registers a type declared inside a local scope in that scope
  private fun processTypeDeclaration(typeDeclaration: SwiftTypeDeclaration) {
    if (localScopes.isEmpty()) return
    processDeclaration(typeDeclaration)
  }

  /**
   * A true condition visits the directive's own statements. Otherwise the `#else` branch wins when
   * present; failing that, the `#elseif` chain is evaluated recursively.
   */
  private fun processConditionalDirective(directive: SwiftConditionalDirective) {
    val condition = directive.directiveCondition
    if (acceptCondition(condition)) {
      processStatements(directive)
    } else {
      directive.elseDirective?.let {
        processStatements(it)
      } ?:
      directive.elseIfDirective?.let {
        processConditionalDirective(it)
      }
    }
  }

  private fun processStatements(owner: SwiftStatementOwner) {
    SwiftPsiUtil.statementSequence(owner).forEach { accept(it) }
  }

  /**
   * A missing condition counts as true. Inside a local scope, the scope's builder serves as the
   * evaluation state, and it is created here if absent.
   */
  private fun acceptCondition(condition: SwiftDirectiveCondition?) : Boolean {
    if (condition == null) return true
    val builderState = localScopes.peek()
                         ?.let { getBuilder(it) }
                         ?.let { it as SwiftSymbolBuilderState<ASTNode> }
                       ?: state
    return DirectiveParser(builderState).processDirectiveCondition(condition.node)
  }

  /**
   * Returns null when the callable has no doc comment, so the caller falls back to the code
   * block's scope.
   */
  private fun findScopeWithDocComments(callable: SwiftCallableDeclaration<*>): SwiftScope? {
    val docComment = callable.docComment ?: return null
    val scope = SwiftScopeFactory.toScope(callable)
      .withStartOffset(docComment.comments.first().startOffset)
    return callable.parameterClause
             ?.let { scope.exclude(SwiftScopeFactory.toScope(it)) }
           ?: scope
  }

  /**
   * For an `if`, the scope ends at its first code block, so conditional bindings do not reach
   * later code in the statement.
   */
  private fun findScope(element: PsiElement): SwiftScope {
    val scope = SwiftScopeFactory.toScope(element)
    // the scope of an if statement ends with its first code block
    return when (element) {
      is SwiftIfStatement -> element.codeBlock?.let {
        scope.withEndOffset(it.textRange.endOffset)
      } ?:
      scope
      else -> scope
    }
  }

  private fun isClassMember(element: SwiftPsiElement): Boolean {
    return (element is SwiftMemberDeclaration &&
            element.containingClass != null)
  }

  /**
   * Conditional-compilation blocks are skipped, so a declaration inside a top-level `#if` still
   * counts as global.
   */
  private fun isGlobalDeclaration(element: SwiftPsiElement): Boolean {
    return (element is SwiftMemberDeclaration &&
            SwiftPsiUtil.skipConditionalBlocks(element.parent) is SwiftFile)
  }
}
