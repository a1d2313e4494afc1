/*
 * Matches call arguments to optional parameters in declaration order. Each optional whose label
 * does not match the current argument is defaulted and its label is remembered. A later argument
 * with a remembered label is rejected in both the optional and the strong check, so a skipped
 * parameter cannot be supplied afterwards.
 */
package com.jetbrains.swift.psi.impl.types.sequence

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker

class Swift3FunctionCallMapper<State>(functionDomain: SwiftFunctionDomainType,
                                      args: List<SwiftSequencedType.Item>,
                                      builder: MapBuilder<State>,
                                      typeChecker: SwiftTypeChecker<State>,
                                      initialState: State,
                                      partial: Boolean) :
  SwiftFunctionCallMapper<State>(functionDomain, args, builder, typeChecker, initialState, partial) {

  private val skippedOptionals: HashSet<String> = HashSet()

  override fun checkStrong(): Boolean {
    // This check runs only while arguments remain; otherwise the parent check runs unchanged.
    if (j < myArgs.size) {
      val curName = currentArg().externalName
      if (isArgSkipped(curName)) {
        return false
      }
    }
    return super.checkStrong()
  }

  override fun checkOptional(): Boolean {
    if (j == myArgs.size) {
      myBuilder.setOptional(i)
      i++
      return true
    }
    val arg = currentArg()
    // Stops at the first non-optional parameter or at the end, returning true with the current
    // argument still unconsumed.
    while (i != myParams.size && myParams[i].isOptional()) {
      val current = current()
      if (checkNames(current, arg)) {
        val argName = arg.externalName
        if (isArgSkipped(argName)) {
          return false
        }
        if (checkTypes(current, arg)) {
          myBuilder.set(i, j, true)
          myBuilder.addPossibleParameter(j, i)
          i++
          j++
          return true
        }
        else {
          myBuilder.addPossibleParameter(j, i)
          return false
        }
      }
      else {
        val name = current.externalName
        if (name != null) {
          skippedOptionals.add(name)
        }
        myBuilder.setOptional(i)
        i++
      }
    }
    return true
  }

  private fun isArgSkipped(curName: String?): Boolean {
    // Null and the two soft labels never count as skipped. For example, once optional a is
    // defaulted, a later argument labelled a fails.
    if (curName != null && curName != SwiftType.SOFT_LABEL && curName != SwiftType.SOFT_CLOSURE_LABEL && skippedOptionals.contains(curName)) return true
    return false
  }
}
