// Stand-in for the C-family engine: the logger of its coverage support, as a function (callers use both forms).
package com.jetbrains.cidr.execution.coverage

import com.intellij.openapi.diagnostic.Logger

fun getCidrCoverageLog(): Logger = cidrCoverageLog
