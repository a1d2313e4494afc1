/*
 * Declares the work that symbol building hands over to the code insight layer. This covers finding
 * top-level symbols in a flyweight syntax tree, building property symbols, types, type attributes
 * and argument tuple types from PSI, evaluating conditional-compilation directives, and creating
 * local symbol holders. An implementation is obtained as an application-level service through
 * getInstance, so callers depend only on this interface.
 */
package com.jetbrains.swift.symbols

import com.intellij.lang.ASTNode
import com.intellij.lang.NodeStructure
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.diff.FlyweightCapableTreeStructure
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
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
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.impl.SwiftPropertyDeclarationSymbol

/**
 * The service encapsulating the logic in code insight module.
 * */
interface SwiftBuildingService {

  /**
   * Each top-level symbol is passed to the processor as it is found instead of being returned in a
   * collection.
   */
  fun <T> processTopLevelSymbols(
    text: String,
    virtualFile: VirtualFile,
    structure: FlyweightCapableTreeStructure<T>,
    nodeStructure: NodeStructure<T>,
    contextOffset: Int,
    derived: OCInclusionContext,
    processor: (SwiftSymbol) -> Unit
  )

  fun buildPropertyDeclarationSymbol(decl: SwiftMemberDeclaration, containingClass: SwiftTypeSymbol): SwiftPropertyDeclarationSymbol

  fun getDeclarationSpecifier(specifier: SwiftDeclarationSpecifier): SwiftDeclarationSpecifiers

  /**
   * The typeProvider argument is optional, and the in-projection lets it be a provider for ASTNode
   * or for any supertype of it.
   */
  fun buildType(typeElement: SwiftTypeElement, typeProvider: TypeProvider<in ASTNode>? = null): SwiftType

  fun buildTypeAttributes(typeElement: SwiftTypeElement): SwiftAttributesInfo

  fun buildClosureType(expression : SwiftClosureExpression) : SwiftFunctionType?

  fun buildArgumentListType(argumentList: SwiftArgumentList, upToArgument: Int, inferTypes: Boolean): SwiftTupleType

  /**
   * This overload takes argument types that were already inferred, or null, in place of an index
   * limit and an inference flag.
   */
  fun buildArgumentListType(argumentList: SwiftParenthesizedArgumentList, inferred: List<SwiftType>?): SwiftTupleType

  /**
   * The upToArgument and inferTypes arguments have the same meaning as in the argument-list
   * overload above.
   */
  fun buildCallArguments(call: SwiftCall<*>, upToArgument: Int, inferTypes: Boolean): SwiftTupleType

  fun checkDirectiveCondition(condition: SwiftDirectiveCondition): Boolean

  fun createLocalSymbols(file: PsiFile): SwiftLocalSymbols

  fun getPlace(ref: SwiftTypeReferenceHolder<*>): SwiftTypeReference.Place

  companion object {
    @JvmStatic
    fun getInstance(): SwiftBuildingService = service()
  }
}
