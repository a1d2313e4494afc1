/*
 * Adapts a no-argument Kotlin function to Runnable, invoking it on each run.
 */
package com.jetbrains.swift.swiftpm

class InvokeLaterRunnable(private val block: () -> Unit) : Runnable {
  override fun run() {
    block.invoke()
  }
}
