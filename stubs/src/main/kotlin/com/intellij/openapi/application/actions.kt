// Stand-in for the IDE platform: read/write action helpers (the stand-in application runs them directly).
package com.intellij.openapi.application

inline fun <T> runReadAction(block: () -> T): T = block()

inline fun <T> runWriteAction(block: () -> T): T = block()
