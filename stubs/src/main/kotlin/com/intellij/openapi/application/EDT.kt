// Stand-in for the IDE platform: the event-thread coroutine dispatcher. The stand-in application has one thread for
// everything, so it is the dispatcher that runs at once.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val Dispatchers.EDT: CoroutineDispatcher
  get() = Dispatchers.Unconfined
