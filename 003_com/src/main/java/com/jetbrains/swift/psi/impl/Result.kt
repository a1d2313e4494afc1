/*
 * Three outcome values: Continue, Accept and Fail.
 */
package com.jetbrains.swift.psi.impl

enum class Result {
  Continue, Accept, Fail
}
