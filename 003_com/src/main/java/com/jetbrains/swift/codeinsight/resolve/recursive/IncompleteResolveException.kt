/*
 * A stackless unchecked exception, optionally carrying the dependent generic variable.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

class IncompleteResolveException(val dep: GenericVariable? = null) : RuntimeException(null, null, false, false)
