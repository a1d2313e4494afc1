/*
 * Infers the type of a parenthesized argument list: as a metatype when every argument names a
 * type, otherwise as a tuple value, and as Void when the list is empty. inferType tries
 * inferMetaType before inferTupleType. Tuple inference hands a SwiftTupleExpressionValue to the
 * resolve context's recursive generic inference. There, each argument gets a synthetic generic
 * variable, and equations tie each variable to its argument's type and the whole tuple to its
 * expected type. The solved variables become the item types given to buildArgumentListType.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolBase

abstract class SwiftParenthesizedExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftParenthesizedExpression {

  /**
   * Returns null when the list is empty or any argument is not a type reference, so inferType
   * falls back to tuple inference.
   */
  private fun inferMetaType(): SwiftType? {
    val args = argumentList.argumentList
    if (args.isEmpty()) {
      return null
    }

    val factory = SwiftTypeFactory.getInstance()

    // special case: instance of meta type
    if (parent !is SwiftCallExpression && args.size == 1 && !args.first().isNamed) {
      val type = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(args.first().expression) ?: return null

      // handle protocol type usage `protocol<...>`
      run {
        // Protocol compositions get a protocol metatype, and any other resolved type gets an
        // implementation metatype.
        return when (type.resolveType()) {
          is SwiftProtocolCompositionType -> factory.createProtocolMetaType(type)
          else                            -> factory.createImplementationMetaType(type)
        }
      }
    }

    // With several or named arguments, as in (a: Int, String), each item keeps its argument index
    // and name, unnamed ones being labelled <unnamed>, and the result is the metatype of that
    // tuple.
    val items = ArrayList<SwiftTupleTypeItemSymbolBase>(args.size)
    for (arg in args) {
      val argType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(arg.expression) ?: return null
      val name = arg.name ?: "<unnamed>"
      items += SwiftTupleTypeItemSymbolBase.createTupleItem(SwiftResolveUtil.props(name, arg), argType, arg.index)
    }

    val tuple = factory.createTupleTypeOfItems(items)
    return factory.createImplementationMetaType(tuple)
  }


  /**
   * A missing expression counts as not a metatype reference, so one such argument makes the whole
   * list false.
   */
  override fun isMetaTypeReference(): Boolean {
    val args = argumentList.argumentList
    if (args.isEmpty()) return false
    return args.all { it.expression?.isMetaTypeReference() ?: false }
  }

  override fun inferType(): SwiftType {
    if (argumentList.argumentList.isEmpty()) {
      return SwiftType.VOID
    }

    val metaType = inferMetaType()
    if (metaType != null) {
      return metaType
    }

    val tuple = inferTupleType()
    return SwiftTypeUtil.simplify(tuple, SwiftContext.of(this))
  }


  override fun getSingleExpression(): SwiftExpression? {
    // Null for an empty list, for more than one argument, or for a single named argument such as
    // (x: 1).
    return argumentList.argumentList.singleOrNull()?.takeIf { !it.isNamed }?.expression
  }

  override fun isMutable(): Boolean {
    // Anything other than a single unnamed expression is reported as mutable.
    return singleExpression?.isMutable ?: true
  }

  private fun inferTupleType(): SwiftTupleType {
    val context = symbolsManager.resolveContext
    // Yields one solved type per argument, in argument order, as produced by
    // SwiftTupleExpressionValue.inferResult.
    val itemTypes = context.tryRecursiveGenericInference(this, SwiftTupleExpressionValue(this), CacheKind.Type, project)

    val buildingService = SwiftBuildingService.getInstance()
    return buildingService.buildArgumentListType(argumentList, itemTypes)
  }

  private class SwiftTupleExpressionValue(expr: SwiftParenthesizedExpressionImpl) : GenericValue<SwiftTupleType, List<SwiftType>> {
    /**
     * The LinkedHashSet keeps variables in argument order, which inferResult relies on to line
     * solved types up with arguments.
     */
    private val myVariables: LinkedHashSet<GenericVariable>
    private val myEquations: MutableList<Equation>
    private val myValue: SwiftTupleType

    init {
      myVariables = linkedSetOf()
      myEquations = arrayListOf()

      val argList = expr.argumentList.argumentList
      for ((i, arg) in argList.withIndex()) {
        val genericVar = createVariable(i, expr)
        myVariables.add(genericVar)
        // The argument's type is read lazily and taken covariantly, and an argument without an
        // expression contributes UNKNOWN; for (1, "a"), item0 and item1 get one such equation
        // each.
        myEquations.add(LazyTypeEquation(genericVar.swiftType, { SwiftExpectedTypeInfo.covariant(getType(arg)) },
                context = SwiftContext.of(expr), comment = "tuple argument type at index $i"))
      }

      myValue = SwiftBuildingService.getInstance().buildArgumentListType(expr.argumentList, myVariables.map { it.swiftType })
      // Ties the tuple built from the variables, such as (item0, item1), to the type its
      // surroundings expect.
      myEquations.add(SwiftExpectedTypeEquation(myValue, myVariables, expr, comment = "tuple expected type"))
    }

    private fun createVariable(index: Int, context: PsiElement): GenericVariable {
      val props = SwiftResolveUtil.props("item$index", context)
      // A synthetic parameter named item plus the index, with no constraints, so only the
      // equations decide its type.
      val genDecl: SwiftGenericParameterSymbol = SwiftSyntheticGenericParameterSymbol(props, emptyList())
      return GenericVariable(genDecl)
    }

    private fun getType(argument: SwiftArgument): SwiftType {
      return argument.expression?.type ?: SwiftType.UNKNOWN
    }

    override val value: SwiftTupleType get() = myValue

    override val genericVariables: Set<GenericVariable> get() = myVariables

    override val equations: List<Equation> get() = myEquations

    override val additionalEquations: List<Equation> get() = emptyList()

    override fun inferResult(substitutor: SwiftSubstitutor): List<SwiftType> {
      return myVariables.map { substitutor.substitute(it) }
    }
  }
}
