// Stand-in for the C-family engine: the logger of its coverage support.
package com.jetbrains.cidr.execution.coverage

import com.intellij.openapi.diagnostic.Logger

val cidrCoverageLog: Logger = Logger.getInstance("#com.jetbrains.cidr.execution.coverage")
