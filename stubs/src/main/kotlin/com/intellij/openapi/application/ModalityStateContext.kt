// Stand-in for the IDE platform: a modality state as a coroutine context element (the host has no modal dialogs
// on a screen, so it adds nothing to the context).
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext
