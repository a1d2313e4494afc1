/*
 * Resolves a Swift reference expression by feeding candidate symbols into one
 * SwiftReferenceResolveSession, then collecting them into the caller's result processor. The
 * constructor classifies the qualifier. One that resolves to a module symbol selects module
 * lookup. Any other qualifier selects member lookup on its type. No qualifier selects unqualified
 * lookup. That lookup walks local scope, enclosing generic and type contexts, global declarations,
 * associated types and type aliases, then modules. Each stage can cut the walk short.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.processor.withoutKinds
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.isInStaticContext
import com.jetbrains.swift.codeinsight.resolve.processClassTypeMembers
import com.jetbrains.swift.codeinsight.resolve.processQualifier
import com.jetbrains.swift.codeinsight.resolve.withStatic

class SwiftReferenceResolve(reference: SwiftReferenceImpl, resultProcessor: SwiftResultProcessor<in SwiftSymbol>) {
  /**
   * Narrows the contravariant processor to SwiftSymbol so the session helpers can take it as is.
   */
  private val resultProcessor: SwiftResultProcessor<SwiftSymbol> = resultProcessor as SwiftResultProcessor<SwiftSymbol>
  private val refExpr = reference.context as SwiftReferenceExpression
  private val qualifier = refExpr.qualifier
  /**
   * Set only when the qualifier is a reference expression resolving to a module symbol, as for M
   * in M.foo.
   */
  private val moduleQualifier = (qualifier as? SwiftReferenceExpression)?.resolveToSymbol() as? SwiftModuleSymbol
  /**
   * Left null when a module qualifier exists, so at most one of the two qualifier fields is set.
   */
  private val qualifierType = if (moduleQualifier == null) qualifier?.type else null
  /**
   * All stages below feed this one session, which holds the name, lookup flags, qualifier type and
   * call info.
   */
  private val session = SwiftReferenceResolveSession(reference.text, this.resultProcessor.incompleteName,
                                                     this.resultProcessor.checkUpToArgument,
                                                     this.resultProcessor.checkTypes, qualifierType,
                                                     refExpr, reference.myCallInfo)

  fun resolve(): Boolean {
    // Throws on invalidated PSI before any lookup work is done.
    PsiUtilCore.ensureValid(refExpr)
    return when {
      moduleQualifier != null -> resolveAfterModuleQualifier()
      qualifierType != null -> resolveQualified()
      else -> resolveNonQualified()
    }
  }

  private fun resolveAfterModuleQualifier(): Boolean {
    SwiftModuleResolve.processModuleSymbolsForQualifier(moduleQualifier!!, session)

    return collectResults()
  }

  private fun resolveQualified(): Boolean {
    // There is no point in resolving if the qualifier type is unknown
    if (qualifierType == SwiftType.UNKNOWN) return true

    // Initializers after self or super are handled before the qualifier's members; a false from
    // the processor stops everything.
    if (!session.processInitializersAfterSelfOrSuperQualifier(resultProcessor)) return false

    processQualifier(qualifier!!, session, resultProcessor.isIncomplete)

    // The && skips initializers after the qualifier when collecting already returned false.
    return collectResults() && session.processInitializersAfterQualifier(resultProcessor)
  }

  private fun resolveNonQualified(): Boolean {
    val place = SwiftResolveUtil.getPsiContext(refExpr)
    // When local lookup asks to stop, the results found so far are still delivered.
    if (!processLocalSubstituted(place, session)) return collectResults()

    // Unlike the other stages, a false from flushing returns false without a final collect.
    if (!flushAndCheckEarlyExit()) {
      return false
    }
    if (!processContext()) {
      return collectResults()
    }
    if (!processGlobal(session)) {
      return collectResults()
    }

    // Associated types and type aliases of the containing type are searched only during completion
    // or when nothing accessible was found yet.
    if (resultProcessor.incompleteName || !session.hasAccessibleResults()) {
      val memberContext = SwiftResolveService.getInstance(refExpr.project).getContainingMemberSymbol(refExpr)
      val clazz = SwiftResolveUtil.findContainingTypeByContext(memberContext)
      if (!processProtocolAssociatedTypesAndTypeAliases(clazz, session, false)) {
        return collectResults()
      }
    }

    // The module pass's own result is ignored; collecting always follows.
    SwiftModuleResolve.processModules(null, session)

    return collectResults()
  }

  /**
   * Returns false as soon as any enclosing context's processing asks to stop, because all
   * short-circuits.
   */
  private fun processContext(): Boolean {
    SwiftResolveUtil.getGenericContext(refExpr)
      ?.let { it.swiftSymbol as SwiftGenericOwnerSymbol? }
      ?.let { symbol ->
        var resolveState = ResolveState.initial()
        // A reference in a static context sees only static members even of the innermost type.
        if (refExpr.isInStaticContext()) {
          resolveState = resolveState.withStatic()
        }
        // Each enclosing type context after the innermost one is processed as static
        if (!symbol.contextSequenceForResolve().all { ctxSymbol ->
          when (ctxSymbol) {
            is SwiftTypeSymbol -> {
              val res = processTypeContext(ctxSymbol, resolveState)
              // For code in Inner nested in Outer, Inner's members use the incoming state and
              // Outer's are processed as static.
              resolveState = resolveState.withStatic()
              res
            }
            is SwiftGenericOwnerSymbol -> processGenericContext(ctxSymbol)
            else -> true
          }
        }) return false
      }

    return true
  }

  private fun processTypeContext(context: SwiftTypeSymbol, resolveState: ResolveState): Boolean {
    // Associated-type declarations are filtered out unless the context is a protocol or protocol
    // extension.
    val delegatingProcessor = if (SwiftTypeUtil.isProtocolOrProtocolExtension(context)) session
    else session.withoutKinds(SwiftDeclarationKind.associatedType.asEnumSet())
    // Members are found through the context's Self type.
    val type = SwiftTypeFactory.getInstance().createSelfType(context, false)
    if (!processClassTypeMembers(type, delegatingProcessor, resolveState)) {
      return false
    }
    return flushAndCheckEarlyExit()
  }

  private fun processGenericContext(context: SwiftGenericOwnerSymbol): Boolean {
    // Generic parameters all use the initial state; iteration stops at the first one the session
    // rejects.
    if (!context.genericParameters.all { session.process(it, ResolveState.initial()) }) {
      return false
    }
    return flushAndCheckEarlyExit()
  }

  private fun collectResults(): Boolean {
    return session.collectResults(resultProcessor)
  }

  private fun flushAndCheckEarlyExit(): Boolean = session.flushAndCheckEarlyExit(resultProcessor)
}
