// Stand-in for the IDE platform: the OpenProjectTask { } builder function.
package com.intellij.ide.impl

fun OpenProjectTask(buildAction: OpenProjectTask.Builder.() -> Unit): OpenProjectTask =
  OpenProjectTask.Builder().apply(buildAction).build()
