/*
 * Lists the reasons an inline refactoring can be refused, each one a SwiftBundle key plus the
 * values for its placeholders. A failure is raised by calling exit, which throws
 * SwiftInlineException, and the text is then built from the bundle message.
 */
package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.project.Project
import com.intellij.refactoring.RefactoringBundle
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/**
 * The params fill the key's placeholders in order, so a key ending in ".0" takes exactly one
 * value.
 */
internal sealed class SwiftInlineError(@param:PropertyKey(resourceBundle = "messages.SwiftBundle") val key: String,
                                       val params: Array<out Any>) {

  /**
   * The text shown for the symbol comes either straight from the caller or from the
   * presentation-based constructor below.
   */
  class CannotAccessSymbol(symbolPresentation: String) : SwiftInlineError("inline.error.cannot.access.symbol.0",
                                                                          arrayOf(symbolPresentation)) {

    /**
     * If the presentation call returns null, the !! throws a NullPointerException before the error
     * is ever built.
     */
    constructor(symbol: SwiftSymbol, project: Project) : this(
      SwiftPresentationUtil.getSymbolPresentationWithType(symbol, project, null)!!)
  }

  /**
   * Errors without placeholders are singleton objects with an empty params array, so they can be
   * shared and compared by identity.
   */
  object CannotResolveSymbol : SwiftInlineError("inline.error.cannot.resolve.symbol", emptyArray<Any>())


  /**
   * The secondary constructor takes the type's qualified name, which then fills the message's
   * single placeholder.
   */
  class ImplementsFunctionFrom(fullQualifiedName: String) : SwiftInlineError("inline.error.implements.function.from.0",
                                                                              arrayOf(fullQualifiedName)) {
    constructor(symbol: SwiftTypeSymbol, project: Project) : this(
      symbol.getQualifiedName(project).name)
  }

  object InvalidArguments : SwiftInlineError("inline.error.invalid.function.arguments", emptyArray<Any>())


  class IsOverridenByFunctionFrom(fullQualifiedName: String) : SwiftInlineError("inline.error.is.overridden.by.function.from.0",
                                                                                arrayOf(fullQualifiedName)) {
    constructor(symbol: SwiftTypeSymbol, project: Project) : this(
      symbol.getQualifiedName(project).name)
  }

  object NoBody : SwiftInlineError("inline.error.function.definition.contains.no.body", emptyArray<Any>())

  object NoReturnStatement : SwiftInlineError("inline.error.function.no.return.statement", emptyArray<Any>())

  object NoSingleDefinition : SwiftInlineError("inline.error.inline.variable.no.single.definition", emptyArray<Any>())

  object NotCompiledCode : SwiftInlineError("inline.error.inline.function.has.conditionally.compiled.code", emptyArray<Any>())

  object NotFunctionCall : SwiftInlineError("inline.error.not.function.call", emptyArray<Any>())

  object NotPartOfStatement : SwiftInlineError("inline.error.inlined.expression.should.be.part.of.statement", emptyArray<Any>())

  object NotSwiftCode : SwiftInlineError("inline.error.inline.function.only.in.swift.code", emptyArray<Any>())

  class OverridesFunctionFrom(fullQualifiedName: String) : SwiftInlineError("inline.error.overrides.function.from.0",
                                                                            arrayOf(fullQualifiedName)) {
    constructor(symbol: SwiftTypeSymbol, project: Project) : this(
      symbol.getQualifiedName(project).name)
  }

  object RecursiveOnUsages : SwiftInlineError("inline.error.inline.recursive.function.only.on.invocations", emptyArray<Any>())

  object UnexpectedError : SwiftInlineError("inline.error.unexpected.error", emptyArray<Any>())

  /**
   * Returning Nothing lets callers put this after ?: or inside run, as requireNotNull does.
   */
  fun exit(): Nothing {
    throw SwiftInlineException(this)
  }

  /**
   * Wraps the description in the platform's standard "cannot perform refactoring" text, which is
   * also the exception's message.
   */
  val message: @Nls String
    get() = RefactoringBundle.getCannotRefactorMessage(getDescription())

  /**
   * Spreads params into the bundle call so that each value fills its placeholder.
   */
  fun getDescription(): @Nls String {
    return SwiftBundle.message(key, *params)
  }
}
