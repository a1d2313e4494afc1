/*
 * Offers a quick fix that creates a Swift initializer for a call that does not resolve to one. The
 * target type comes from one of two sources: a type passed to the constructor and held through a
 * smart pointer, or types inferred from the shape of the call. These candidates are deduplicated
 * and sorted by name. createDeclaration builds the initializer. It adds a super.init() call when
 * the type has a superclass, and it removes the body when the type is a protocol. After the
 * template finishes, the base class moves the caret only if that body has no statements.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.containers.sequenceOfNotNull
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil

class CreateSwiftInitializerFix : CreateSwiftCallableDeclarationFixBase<SwiftInitializerDeclaration> {
  override val templateMessage: String = SwiftBundle.message("create.from.usage.create.init.command")
  override fun updateCaretAfterTemplate(editor: Editor, callable: SwiftInitializerDeclaration) {
    // A super.init() statement added by createDeclaration counts as a first statement, so the base
    // caret update is skipped in that case.
    val statement = callable.codeBlock?.let { SwiftPsiUtil.getFirstStatement(it) }
    if (statement == null) {
      super.updateCaretAfterTemplate(editor, callable)
    }
  }

  /**
   * When this is null, or its element has been invalidated, the candidates come from the expected
   * types of the call instead.
   */
  private val predefinedTargetClassPtr: SmartPsiElementPointer<SwiftTypeDeclaration>?

  constructor(call: SwiftCallExpression) : super(call, "init", SwiftDeclarationKind.initializer) {
    predefinedTargetClassPtr = null
  }

  constructor(call: SwiftCallExpression, targetClass: SwiftTypeDeclaration) : super(call, "init", SwiftDeclarationKind.initializer) {
    predefinedTargetClassPtr = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(targetClass)
  }

  override fun buildAdditionalVariables(builder: TemplateBuilderImpl, callable: SwiftInitializerDeclaration) {
    SwiftCreateFromUsageUtils.setEndVariable(builder, callable)
  }

  override val candidates: List<SwiftTypeDeclaration> get() {
    val result = findCandidates()
    return when {
      // With zero or one candidate there is nothing to deduplicate or order; a type with a null
      // name sorts as "", which puts it first.
      result.size < 2 -> result
      else -> result.asSequence().distinct().sortedBy { it.name ?: "" }.toList()
    }
  }

  override fun findCandidates(): List<SwiftTypeDeclaration> {
    val initCall = referenceElement ?: return emptyList()
    // A live predefined target skips type inference entirely and becomes the only candidate.
    getPredefinedTargetClass()?.let { return listOf(it) }
    return getExpectedTypes(initCall)
      .map { locateDefinitionInProject(initCall, it) }
      .filterIsInstance<SwiftTypeDeclaration>()
      .toList()
  }

  private fun getPredefinedTargetClass(): SwiftTypeDeclaration? =
    predefinedTargetClassPtr?.element

  private fun getExpectedTypes(initCall: SwiftCallExpression): Sequence<SwiftTypeSymbol> {
    val qualifier = referenceQualifier
    // For a self or super qualifier, the only expected type is the qualifier's own type.
    if (SwiftPsiUtil.isSelfOrSuper(qualifier)) {
      return sequenceOfNotNull(qualifierTypeSymbol)
    }

    return when (val invoked = initCall.invokedExpression) {
      is SwiftReferenceExpression -> {
        // A qualified X.init(...) call takes the qualifier's type; any other reference is resolved
        // from a copy of the invoked expression.
        sequenceOfNotNull(resolveClass(if (qualifier != null && "init" == invoked.name) {
          qualifierTypeSymbol
        }
        else {
          (invoked.copy() as SwiftReferenceExpression).resolveToSymbol()
        }))
      }
      is SwiftImplicitMemberExpression -> {
        // For an implicit member call such as .init(...), an initializer symbol is swapped for its
        // target class before resolving.
        val originalSymbol = initCall.resolveToSymbol()?.let { if (it is SwiftInitializerSymbol) it.targetClass else it }
        val resolvedClass = resolveClass(originalSymbol)
        // If no class resolves, the fix falls back to the class symbols expected from the call's
        // context.
        resolvedClass?.let { sequenceOf(it) } ?: SwiftCreateFromUsageUtils.getExpectedClassSymbols(initCall)
      }
      else -> emptySequence()
    }
  }

  /**
   * Only type symbols can yield a class; any other symbol, or null, gives null.
   */
  private fun resolveClass(originalSymbol: SwiftSymbol?): SwiftTypeSymbol? = (originalSymbol as? SwiftTypeSymbol)?.swiftType?.resolveClassTypeSymbol()

  override fun getText(): String = SwiftBundle.message("intention.create.initializer")

  override fun createDeclaration(targetLevel: PsiElement, call: SwiftCallExpression): SwiftInitializerDeclaration {
    val factory = SwiftPsiElementFactory.getInstance(targetLevel)
    val callable = factory.createInitializerDeclaration(targetLevel)
    // A non-type target level gets the bare initializer with no super call or body change.
    val targetClass = targetLevel as? SwiftTypeDeclaration ?: return callable

    if (targetClass !is SwiftProtocolDeclaration) {
      // super.init() is inserted only when a superclass is found; a root class keeps its default
      // body.
      val baseClass = targetClass.swiftSymbol?.let(SwiftClassSymbolUtil::getSuperClass)
      if (baseClass != null) {
        callable.codeBlock?.addStatementAfter(factory.createStatement("super.init()", callable), null)
      }
    }
    else {
      // protocol initializer requirements have no body
      callable.codeBlock?.delete()
    }

    return callable
  }
}
