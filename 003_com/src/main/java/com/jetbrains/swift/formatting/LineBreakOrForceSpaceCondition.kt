/*
 * A condition that takes no input and always yields true.
 */
package com.jetbrains.swift.formatting

val lineBreakOrForceSpaceCondition: () -> Boolean = { true }
