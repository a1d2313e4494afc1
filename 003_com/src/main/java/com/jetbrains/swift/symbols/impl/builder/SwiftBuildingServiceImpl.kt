/*
 * Builds Swift symbols, types, declaration specifiers, call argument tuples and
 * directive-condition results by wrapping the input in a builder state and passing it to a
 * specialized builder. There are two kinds of state. createState builds one from raw text and a
 * flyweight tree for walking top-level declarations. createStateFromPSI wraps an existing PSI
 * element lazily for one-off queries. Each public method makes a fresh state and builder per call,
 * so nothing is shared between calls. Local symbols and type reference places do not use a state:
 * the first comes from a PSI visitor and the second from a driver over the file's AST.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.intellij.lang.NodeStructure
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.ASTStructure
import com.intellij.util.diff.FlyweightCapableTreeStructure
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.AstNamedNodeStructure
import com.jetbrains.cidr.lang.symbols.BuilderDriverImpl
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.codeinsight.resolve.SwiftScopeFactory
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier
import com.jetbrains.swift.psi.SwiftDirectiveCondition
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.impl.types.SwiftCachingTypeFactory
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftLocalSymbols
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.TypeProvider
import com.jetbrains.swift.symbols.impl.SwiftPropertyDeclarationSymbol

class SwiftBuildingServiceImpl : SwiftBuildingService {
  override fun <T : Any?> processTopLevelSymbols(
    text: String,
    virtualFile: VirtualFile,
    structure: FlyweightCapableTreeStructure<T>,
    nodeStructure: NodeStructure<T>,
    contextOffset: Int,
    derived: OCInclusionContext,
    processor: (SwiftSymbol) -> Unit,
  ) {
    // The builder walks from the tree root and hands each top-level symbol to processor as it is
    // found; nothing is returned.
    SwiftSymbolBuilder(
      createState(
        virtualFile,
        text,
        derived,
        structure,
        nodeStructure,
        processor,
        contextOffset,
      )
    ).processTopLevelElements(structure.root)
  }

  override fun buildPropertyDeclarationSymbol(
    decl: SwiftMemberDeclaration,
    containingClass: SwiftTypeSymbol,
  ): SwiftPropertyDeclarationSymbol {
    // containingClass is stored in the state so the property symbol is built as a member of that
    // type.
    return SwiftPropertySymbolBuilder(
      createStateFromPSI(decl, containingClass = containingClass)
    ).buildPropertyDeclarationSymbol(decl.node)
  }

  override fun getDeclarationSpecifier(specifier: SwiftDeclarationSpecifier): SwiftDeclarationSpecifiers {
    return SwiftTopLevelDeclarationSymbolBuilder(
      createStateFromPSI(
        specifier
      )
    ).getDeclarationSpecifier(
      specifier.node
    )
  }

  /**
   * typeProvider may be null; it is carried in the state for the type builder to consult.
   */
  override fun buildType(typeElement: SwiftTypeElement, typeProvider: TypeProvider<in ASTNode>?): SwiftType {
    return SwiftTypeBuilder(
      createStateFromPSI(
        typeElement,
        typeProvider = typeProvider
      )
    ).buildType(typeElement.node)
  }

  override fun buildTypeAttributes(typeElement: SwiftTypeElement): SwiftAttributesInfo {
    return SwiftTypeBuilder(
      createStateFromPSI(
        typeElement
      )
    ).buildTypeAttributes(typeElement.node)
  }

  override fun buildClosureType(expression: SwiftClosureExpression): SwiftFunctionType? {
    // The state gets a scope derived from the closure expression itself, so names in the closure's
    // type can be resolved where the closure appears.
    return SwiftTypeBuilder(
      createStateFromPSI(
        expression,
        scope = SwiftScopeFactory.toScope(expression)
      )
    ).buildClosureType(
      expression.node
    )
  }

  override fun buildArgumentListType(
    argumentList: SwiftArgumentList, upToArgument: Int, inferTypes: Boolean,
  ): SwiftTupleType {
    // The trailing null means no pre-inferred types are supplied; upToArgument and inferTypes are
    // passed through unchanged.
    return CallBuilder(createStateFromPSI(argumentList)).buildArgumentListType(
      argumentList.node, upToArgument, inferTypes, null
    )
  }

  override fun buildArgumentListType(
    argumentList: SwiftParenthesizedArgumentList,
    inferred: List<SwiftType>?,
  ): SwiftTupleType {
    // Passes -1 as upToArgument and true for inferTypes, with the caller's inferred list, which
    // may be null, in the last slot.
    return CallBuilder(createStateFromPSI(argumentList)).buildArgumentListType(
      argumentList.node, -1, true, inferred
    )
  }

  override fun buildCallArguments(
    call: SwiftCall<*>,
    upToArgument: Int,
    inferTypes: Boolean,
  ): SwiftTupleType {
    return CallBuilder(createStateFromPSI(call)).buildCallArgumentType(
      call.node, upToArgument, inferTypes
    )
  }

  override fun checkDirectiveCondition(condition: SwiftDirectiveCondition): Boolean {
    // Returns the parser's boolean evaluation of the condition node.
    return DirectiveParser(
      createStateFromPSI(condition)
    ).processDirectiveCondition(condition.node)
  }

  override fun createLocalSymbols(file: PsiFile): SwiftLocalSymbols {
    // The visitor gathers symbols during traversal, so accept must run before builder.symbols is
    // read.
    val builder = SwiftLocalSymbolsBuildingVisitor(file)
    file.accept(builder)
    return SwiftLocalSymbolsImpl(builder.symbols)
  }

  override fun getPlace(ref: SwiftTypeReferenceHolder<*>): SwiftTypeReference.Place {
    // The driver gets null text, an AST structure rooted at the containing file's node, and offset
    // 0, so the place builder reads the live PSI tree instead of a text-based tree.
    return SwiftTypeReferencePlaceBuilder(
      BuilderDriverImpl<ASTNode?>(
        null,
        ASTStructure(ref.containingFile.node),
        AstNamedNodeStructure,
        0
      )
    ).getPlace(ref.node)
  }

  /**
   * Builds the text-based state. It holds a caching type factory and an interned SwiftContext,
   * both keyed by the file and the context's project, plus a driver over the given text, trees and
   * contextOffset.
   */
  private fun <T> createState(
    virtualFile: VirtualFile,
    text: String,
    context: OCInclusionContext,
    structure: FlyweightCapableTreeStructure<T>,
    nodeStructure: NodeStructure<T>,
    builder: (SwiftSymbol) -> Unit,
    contextOffset: Int,
  ): SwiftSymbolBuilderState<T> {
    return SwiftSymbolBuilderStateImpl<T>(
      context,
      builder,
      typeFactory = SwiftCachingTypeFactory(virtualFile, context.project),
      builderDriver = BuilderDriverImpl<T>(text, structure, nodeStructure, contextOffset),
      projectFile = SwiftContext.interned(virtualFile, context.project)
    )
  }

  companion object {
    /**
     * The defaults let callers pass only the element: the empty builder lambda drops any emitted
     * symbols, and typeProvider, containingClass and scope start as null.
     */
    internal fun createStateFromPSI(
      context: PsiElement,
      builder: (SwiftSymbol) -> Unit = { },
      typeProvider: TypeProvider<in ASTNode>? = null,
      containingClass: SwiftTypeSymbol? = null,
      scope: SwiftScope? = null,
    ): SwiftSymbolBuilderState<ASTNode> {
      return SwiftLazySymbolBuilderState(
        context,
        builder,
        typeProvider,
        containingClass,
        scope = scope,
      )
    }
  }
}
