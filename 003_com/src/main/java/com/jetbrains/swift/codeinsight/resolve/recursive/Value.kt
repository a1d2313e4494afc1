/*
 * Holds a value of any type together with an integer level.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

class Value<V>(val value: V, val level: Int)
