@file:JvmName("SwiftParameterWeigherKt")

package com.jetbrains.swift.completion.proximity

import com.jetbrains.swift.completion.SwiftFunctionArgumentsExtractor

// We do super basic level of weighting here, because we don't care about parameter types
internal fun SwiftFunctionArgumentsExtractor.getParameterWeigh(): Int {
  var weigh = 0
  repeat(getNumberOfArguments()) { argIndex ->
    val value = if (hasExternalName(argIndex)) 2 else 1
    // Each argument is a base-3 digit (1 plain, 2 external name), so one more argument always
    // outweighs name differences. Example: (x:, _) gives 2*3+1=7, so -7. More than 19 arguments
    // can overflow Int.
    weigh *= 3
    weigh += value
  }
  return -weigh
}
