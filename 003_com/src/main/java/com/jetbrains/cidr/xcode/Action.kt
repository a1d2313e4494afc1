package com.jetbrains.cidr.xcode

/**
 * What clicking the link of a [Message] does.
 */
interface Action {
  fun run()
}
