/*
 * Matches call arguments to optional parameters using the parent mapper's parameter cursor i,
 * argument cursor j and builder. When the current optional's label does not match, the following
 * run of optionals is matched by label in any order.
 */
package com.jetbrains.swift.psi.impl.types.sequence

import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker

class Swift2FunctionCallMapper<State>(functionDomain: SwiftFunctionDomainType,
                                      args: List<SwiftSequencedType.Item>,
                                      builder: MapBuilder<State>,
                                      typeChecker: SwiftTypeChecker<State>,
                                      initialState: State,
                                      partial: Boolean) :
  SwiftFunctionCallMapper<State>(functionDomain, args, builder, typeChecker, initialState, partial) {
  override fun checkOptional(): Boolean {
    // All arguments are used up, so this optional is defaulted and only the parameter cursor
    // moves.
    if (j == myArgs.size) {
      myBuilder.setOptional(i)
      i++
      return true
    }
    var current = current()
    val arg = currentArg()
    if (checkNames(current, arg)) {
      if (checkTypes(current, arg)) {
        myBuilder.set(i, j, true)
        myBuilder.addPossibleParameter(j, i)
        i++
        j++
        return true
      }
      else {
        // The labels match but the type fails, so mapping fails while the parameter is still
        // recorded as a candidate for this argument.
        myBuilder.addPossibleParameter(j, i)
        return false
      }
    }
    else {
      // check all following optional parameters at once and remember them by name in the map
      var nextOptionalIndex = i + 1
      // A lone optional whose label does not match is simply defaulted.
      if (nextOptionalIndex == myParams.size || !myParams[nextOptionalIndex].isOptional()) {
        myBuilder.setOptional(i)
        i++
        return true
      }
      else {
        // A run of consecutive optionals may be matched by label in any order. Every entry is
        // keyed by its external name.
        val nameToParam: MultiMap<String?, Int> = MultiMap.create()
        nameToParam.putValue(current.getExternalName(), i)
        while (nextOptionalIndex != myParams.size) {
          current = myParams[nextOptionalIndex]
          if (!current.isOptional) {
            break
          }
          myBuilder.addPossibleParameter(j, nextOptionalIndex)
          nameToParam.putValue(current.getExternalName(), nextOptionalIndex)
          nextOptionalIndex++
        }
        val nextNonOptionalIndex = nextOptionalIndex
        var j2 = j
        while (j2 != myArgs.size &&
               nameToParam[myArgs[j2].getExternalName()].isNotEmpty()) {
          val arg2 = myArgs[j2]
          // When labels repeat, the first remaining index is taken. Removing it after a match lets
          // the next argument with the same label reach the next parameter.
          val i2 = nameToParam[arg2.getExternalName()].iterator().next()
          val current2 = myParams[i2] as SwiftFunctionDomainType.ParameterItem
          if (checkTypes(current2, arg2)) {
            myBuilder.set(i2, j2, true)
            nameToParam.remove(current2.getExternalName(), i2)
            j2++
          }
          else {
            return false
          }
        }
        // Both cursors jump past the run. For example, params [a?, b?, c?] with args (c:, a:) give
        // set(2,0) and set(0,1), then i = 3 and j = 2.
        i = nextNonOptionalIndex
        j = j2
        return true
      }
    }
  }
}
