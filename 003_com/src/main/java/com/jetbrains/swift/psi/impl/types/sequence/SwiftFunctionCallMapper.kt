/*
 * Matches a call's argument list against the parameters of a function domain and records the
 * pairing in an optional builder. The two cursors `i` (parameter) and `j` (argument) move forward
 * together. Each parameter is handled as variadic, optional or required, and every type comparison
 * passes the checker `state` along to the next one. The companion helper runs the mapping with a
 * forward trailing-closure scan and, in one case for Swift versions below 6, reruns it without
 * that scan.
 */
package com.jetbrains.swift.psi.impl.types.sequence

import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap
import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain
import com.jetbrains.swift.psi.impl.types.SwiftTupleParameterItem
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asClassType
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.impl.types.isStructurallyResemblingFunctionType
import com.jetbrains.swift.psi.impl.types.unwrapInout
import com.jetbrains.swift.psi.impl.types.unwrapIsolated
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker
import com.jetbrains.swift.psi.types.sequence.SwiftTypeSequenceMapper

import java.util.HashSet

import kotlin.jvm.JvmStatic

/**
 * Maps the elements of a types sequence to the parameters of the function domain of a specific call context.
 * Resolves optional parameters of the domain and distinguishes different kinds of parameters.
 * For a trailing closure, tries to find the best match between the parameter which accepts this argument and the argument itself.
 */
open class SwiftFunctionCallMapper<State>(
  private val functionDomain: SwiftFunctionDomainType,
  private val args: List<SwiftSequencedType.Item>,
  private val context: SwiftContext,
  private val builder: MapBuilder<State>?,
  private val typeChecker: SwiftTypeChecker<State>,
  state: State,
  private val partial: Boolean,
  private val useForwardClosureScan: Boolean
) : SwiftTypeSequenceMapper<State> {

  /**
   * Checker state that each successful type comparison replaces. A later comparison therefore sees
   * the outcome of the earlier ones, and the order of checks matters.
   */
  protected var state = state
  internal var i = 0
  internal var j = 0
  /**
   * External names of optional parameters passed over as absent. An argument whose label is in
   * this set is rejected later, because its parameter was already skipped.
   */
  private val skippedOptionals = HashSet<String>()
  /**
   * A dynamic domain gets one parameter slot per argument, so every argument is considered.
   */
  private val parameterCount = if (functionDomain is SwiftDynamicDomain) args.size else functionDomain.itemCount()

  /**
   * Returns null when matching fails outside partial mode. In partial mode the builder's result is
   * returned even after a failure. With no builder the result is always null.
   */
  override fun map(): SwiftCallArgumentMap<State>? {
    val result = check()
    if (!result && !partial) {
      return null
    }
    builder?.setState(state!!)
    return builder?.build()
  }

  private fun check(): Boolean {
    // Succeeds only when every parameter has been handled and every argument consumed, so leftover
    // arguments make the match fail.
    while (i != parameterCount) {
      val cur = currentParam()
      if (cur.isVariadic) {
        if (!checkVariadic()) {
          return false
        }
        continue
      }
      if (cur.isOptional) {
        if (!checkOptional()) {
          return false
        }
        continue
      }

      if (!checkStrong()) {
        // Partial mode steps over a mismatched required parameter together with its argument, so
        // one bad argument does not stop the rest from being mapped.
        if (partial && j < args.size) {
          i++
          j++
        }
        else return false
      }
    }
    return j == args.size
  }

  /**
   * Takes arguments into the variadic parameter until one has a label that doesn't belong. A type
   * mismatch fails the whole mapping rather than ending the variadic.
   */
  private fun checkVariadic(): Boolean {
    builder?.startVariadic(i)
    val param = currentParam()
    val type = param.swiftType
    assert(type is SwiftEllipsisType)
    val componentType = (type as SwiftEllipsisType).component
    var variadicsTaken = 0
    while (j != args.size) {
      val arg: SwiftSequencedType.Item = currentArg()
      val argExternalName = arg.externalName
      if (argExternalName != "<soft_label>") {
        val isFirst = variadicsTaken == 0
        // The first element must pass the parameter's name check. Later elements must be
        // unlabeled. For example, with args (1, 2, by: 3) the variadic takes 1 and 2 and stops at
        // `by`.
        if (if (isFirst) !checkNames(param, arg) else argExternalName != null) {
          break
        }
      }
      builder?.addPossibleParameter(j, i)
      if (!checkTypes(componentType, arg)) {
        return false
      }
      builder?.appendToVariadic(i, j)
      variadicsTaken++
      j++
    }
    variadicsApplied(variadicsTaken)
    builder?.finishVariadic(i)
    i++
    return true
  }

  /**
   * Hook that tells subclasses how many arguments the variadic parameter took. It is called even
   * when that count is zero.
   */
  protected open fun variadicsApplied(actualArguments: Int) = Unit

  private fun checkOptional(): Boolean {
    if (j == args.size) {
      // there are no more actual arguments, optional can be absent
      builder?.setOptional(i)
      i++
      return true
    }
    val arg = currentArg()
    // Walks the run of consecutive optional parameters, marking absent each one whose name doesn't
    // fit the current argument. If the run ends with no match, it returns true and leaves the
    // argument for the next parameter.
    while (i != parameterCount && functionDomain[i].isOptional) {
      val current = currentParam()
      if (checkNames(current, arg)) {
        val argName = arg.externalName
        if (isArgSkipped(argName)) {
          // if optionals can be skipped ahead (but not necessarily) and we have an appropriate argument in the sequence
          // this is against the rules
          return false
        }
        // An argument with an unknown label is not bound to a named optional; that optional is
        // treated as absent instead.
        if (argName == "<soft_label>" && current.isNamed) {
          skipOptional(current)
          continue
        }
        // Without forward scan, a trailing closure is kept for a later parameter while any remain.
        if (!useForwardClosureScan && SwiftType.isTrailingClosureLabel(argName) && i + 1 < parameterCount) {
          skipOptional(current)
          continue
        }
        if (checkTypes(current, arg)) {
          builder?.set(i, j, true)
          builder?.addPossibleParameter(j, i)
          i++
          j++
          return true
        }
        // The name fit but the type didn't. The pairing is still recorded as possible before the
        // mapping fails.
        builder?.addPossibleParameter(j, i)
        return false
      }
      else skipOptional(current)
    }
    return true
  }

  private fun skipOptional(current: SwiftFunctionDomainType.ParameterItem) {
    current.externalName?.let {
      skippedOptionals += it
    }
    builder?.setOptional(i)
    i++
  }

  /**
   * Soft and trailing-closure labels are never treated as belonging to a skipped optional.
   */
  private fun isArgSkipped(curName: String?) = curName != null && curName != "<soft_label>" &&
                                               !SwiftType.isTrailingClosureLabel(curName) &&
                                               skippedOptionals.contains(curName)

  /**
   * A required parameter needs an argument that remains, passes the skipped-label rule, and fits
   * in name and type. The possible pairing is recorded before the name and type are checked.
   */
  private fun checkStrong(): Boolean {
    if (j < args.size) {
      val curName = currentArg().externalName
      if (isArgSkipped(curName)) {
        return false
      }
    }
    if (j == args.size) {
      return false
    }
    builder?.addPossibleParameter(j, i)
    val cur = currentParam()
    val arg = currentArg()
    if (checkNames(cur, arg) && checkTypes(cur, arg)) {
      builder?.set(i, j, true)
      i++
      j++
      return true
    }
    return false
  }

  private fun currentParam() = functionDomain[i] as SwiftFunctionDomainType.ParameterItem

  private fun currentArg() = args[j]

  private fun checkTypes(cur: SwiftFunctionDomainType.ParameterItem, other: SwiftSequencedType.Item): Boolean {
    // Before Swift 5, an autoclosure argument is first compared with the declared autoclosure
    // type. If that fails, the parameter's effective type is used.
    if (SwiftTypeUtil.isAutoclosure(cur.swiftType) && SwiftTypeUtil.isAutoclosure(other.swiftType) && !SwiftCompilerSettings.getSwiftVersion(context).isOrGreaterThan(5, 0)) {
      // treat autoclosure passed as autoclosure
      if (checkTypes(cur.swiftType, other)) {
        return true
      }
    }
    return checkTypes(cur.effectiveType, other)
  }

  protected open fun checkTypes(type: SwiftType, other: SwiftSequencedType.Item, variadics: Int = 0): Boolean {
    val parameterType = type.unwrapIsolated()
    val otherType = other.swiftType
    val argName = other.externalName
    // A mutable operator argument is compared with the type inside an inout parameter.
    if (argName == "<soft_operator_mutable_arg_label>" && parameterType.isInout()) {
      // allow very laid-back variance check on mutable operator arguments
      return checkTypes(parameterType.unwrapInout(), other)
    }
    if (otherType.isInout()) {
      // an inout argument may be passed to an unsafe pointer parameter
      val classType = parameterType.unwrapOptional().asClassType()
      val symbol = classType?.resolveToSymbol()
      val project = context.project
      if (symbol?.hasQualifiedName(SwiftCommonClassNames.swiftUnsafePointer, project) == true ||
          symbol?.hasQualifiedName(SwiftCommonClassNames.swiftUnsafeMutablePointer, project) == true) {
        // For typed pointers, the argument is compared as inout of the pointee, the first generic
        // argument. Raw pointers accept any inout argument without a type check.
        val genericArg = classType.genericArguments[0]
        val pointeeInoutType = SwiftTypeFactory.getInstance().createInoutType(genericArg)
        return checkTypes(pointeeInoutType, other, variadics)
      }
      else if (symbol?.hasQualifiedName(SwiftCommonClassNames.swiftUnsafeRawPointer, project) == true ||
               symbol?.hasQualifiedName(SwiftCommonClassNames.swiftUnsafeMutableRawPointer, project) == true) {
        return true
      }
    }
    // A null result from the checker means a mismatch. A non-null result becomes the new state.
    return typeChecker.check(parameterType, otherType, state)?.also {
      state = it
    } != null
  }

  private fun checkNames(cur: SwiftFunctionDomainType.ParameterItem, other: SwiftSequencedType.Item): Boolean {
    if (functionDomain is SwiftDynamicDomain) {
      // dynamic call
      return true
    }
    val otherExternalName = other.externalName
    if (SwiftType.isTrailingClosureLabel(otherExternalName)) {
      // With forward scan, a trailing closure may match any parameter whose type looks like a
      // function, whatever its position.
      if (useForwardClosureScan) {
        // forward scan: the trailing closure may match any parameter resembling a function type
        return cur.swiftType.isStructurallyResemblingFunctionType()
      }
      // only optional and variadic parameters may follow the parameter
      // that takes a trailing closure
      for (counter in i + 1 until parameterCount) {
        val param = functionDomain[counter] as SwiftFunctionDomainType.ParameterItem
        if (!param.isOptional && !param.isVariadic) return false
      }
      return true
    }
    else if (otherExternalName == "<soft_label>") {
      // A soft-label is produced when we don't know the label of an argument
      return true
    }
    // subscripts/operators are allowed to handle mutable args
    if (otherExternalName == "<soft_operator_immutable_arg_label>" ||
        otherExternalName == "<soft_operator_mutable_arg_label>") {
      return true
    }
    // A tuple item accepts an unlabeled argument or an unnamed parameter. Otherwise the labels
    // must be equal.
    if (cur is SwiftTupleParameterItem) {
      return if (otherExternalName == null) {
        true
      }
      else if (!cur.isNamed) {
        true
      }
      else {
        cur.externalName == otherExternalName
      }
    }
    // The labels must be equal. Both null counts as equal, so an unlabeled argument matches an
    // unlabeled parameter.
    return cur.externalName == otherExternalName
  }

  companion object {
    private fun hasSingleUnnamedTrailingClosureArgument(args: List<SwiftSequencedType.Item>): Boolean {
      return args.lastOrNull()?.externalName == "<soft_only_trailing_closure_label>"
    }

    @JvmStatic
    fun <State, Mapper : SwiftFunctionCallMapper<State>> mapWithSwift6Fallback(
      createMapper: (useForwardClosureScan: Boolean) -> Mapper
    ): Pair<Mapper, SwiftCallArgumentMap<State>?> {
      // The forward-scan mapping is always computed first and is the default answer.
      val mapper = createMapper(true)
      val map = mapper.map()

      // with a single unnamed trailing closure before Swift 6, prefer the mapping without forward scan if it succeeds
      if (!mapper.partial && hasSingleUnnamedTrailingClosureArgument(mapper.args) &&
          SwiftCompilerSettings.getSwiftVersion(mapper.context).lessThan(6)) {
        val fallbackMapper = createMapper(false)
        val fallbackMap = fallbackMapper.map()
        if (fallbackMap != null) {
          return fallbackMapper to fallbackMap
        }
      }
      // The mapper is returned with its map so that the caller can read the mapper's final state.
      return mapper to map
    }
  }
}
