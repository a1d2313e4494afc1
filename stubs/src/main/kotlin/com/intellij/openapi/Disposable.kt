// Stand-in for the IDE platform: something that can be disposed.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()

  /** A disposable with nothing of its own to release; a parent for others. */
  interface Default : Disposable {
    override fun dispose() {}
  }
}
