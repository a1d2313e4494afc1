/*
 * A stackless failure with a reason, marked as a platform control-flow exception.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.diagnostic.ControlFlowException

class InferenceFail(reason: String) : RuntimeException(reason, null, false, false), ControlFlowException
