/*
 * Supplies the context a Swift symbol builder needs when it works lazily from one PSI element. The
 * constructor fixes the element, the symbol sink and the scope data. Init finds the element's file
 * and builds an AST-driven builder driver over it. Member context, project file, type factory and
 * inclusion context are each computed on first read and kept in a private field, so later reads
 * reuse the same object. Whether the element sits inside a function type is worked out anew on
 * every read.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.ASTStructure
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.AstNamedNodeStructure
import com.jetbrains.cidr.lang.symbols.BuilderDriver
import com.jetbrains.cidr.lang.symbols.BuilderDriverImpl
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftCachingTypeFactory
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.TypeProvider

internal class SwiftLazySymbolBuilderState(
  private val psiContext: PsiElement,
  override val builder: (SwiftSymbol) -> Unit,
  override val typeProvider: TypeProvider<in ASTNode>?,
  override val containingClass: SwiftTypeSymbol?,
  override val scope: SwiftScope?
) : SwiftLazySymbolBuilderStateBase<ASTNode>() {
  override val memberContext: SwiftMemberSymbol?
    get() {
      // The result is wrapped in a Ref so that a null member symbol is cached too: a null field
      // means not yet looked up, while a Ref holding null means it was looked up and none was
      // found.
      val cache = memberContextCache ?: inferMemberContext().also { memberContextCache = it }
      return cache.get()
    }

  override val projectFile: SwiftContext
    get() {
      return projectFileCache ?: inferProjectFile().also { projectFileCache = it }
    }

  override val isInFunctionType: Boolean
    get() {
      // Passing true skips psiContext itself, so only its ancestors are checked.
      return PsiTreeUtil.getParentOfType(psiContext, SwiftFunctionTypeElement::class.java, true) != null
    }

  override val typeFactory: SwiftCachingTypeFactory
    get() {
      return typeFactoryCache ?: SwiftCachingTypeFactory(virtualFile, project).also { typeFactoryCache = it }
    }

  override val context: OCInclusionContext
    get() {
      return contextCache ?: inferContext().also { contextCache = it }
    }

  override val builderDriver: BuilderDriver<ASTNode>
  private val contextFile: PsiFile

  /**
   * Reads no lazy property: the cache fields are declared below, so their null initializers run
   * after this block and would discard anything cached here.
   */
  init {
    // Without a containing file no driver can be built, so construction fails with an
    // AssertionError that carries the element's validity, class, text and PSI context for
    // diagnosis.
    val containingFile = SwiftResolveUtil.findContainingFile(psiContext) ?: throw AssertionError("""
      |Containing file is null for context.
      |context.isValid() = ${psiContext.isValid}
      |context.javaClass = ${psiContext.javaClass}
      |context.text = ${psiContext.text}
      |context.psiContext = ${SwiftResolveUtil.getPsiContext(psiContext)}
  """.trimMargin())

    this.contextFile = containingFile
    // The driver walks the containing file's AST, positioned at the offset that
    // getContextOffsetOrZero gives for the element.
    builderDriver = BuilderDriverImpl(null, ASTStructure(containingFile.node), AstNamedNodeStructure, SwiftResolveUtil.getContextOffsetOrZero(psiContext))
  }

  // Lazily computed on first access
  private var memberContextCache: Ref<SwiftMemberSymbol?>? = null
  private var projectFileCache: SwiftContext? = null
  private var typeFactoryCache: SwiftCachingTypeFactory? = null
  private var contextCache: OCInclusionContext? = null

  private fun inferMemberContext(): Ref<SwiftMemberSymbol?> {
    val resolveService = SwiftResolveService.getInstance(project)
    val memberContext = resolveService.getContainingMemberSymbol(psiContext)
    return Ref(memberContext)
  }

  private fun inferProjectFile(): SwiftContext {
    val virtualFile = SwiftPsiUtil.findVirtualFile(psiContext)
    // Interning makes states for elements of the same file and project share one SwiftContext
    // instance rather than each holding its own.
    return SwiftContext.interned(virtualFile, psiContext.project)
  }

  private fun inferContext(): OCInclusionContext {
    // The configuration is the one active at first read; the cached inclusion context is not
    // refreshed if it changes later.
    val configuration = SwiftConfigurationUtil.getActiveConfiguration(contextFile)
    return SwiftResolveUtil.getInclusionContext(contextFile, configuration)
  }
}
