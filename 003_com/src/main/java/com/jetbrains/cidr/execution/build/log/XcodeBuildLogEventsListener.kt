package com.jetbrains.cidr.execution.build.log

import com.intellij.openapi.util.NlsContexts
import com.jetbrains.cidr.execution.build.BuildMessage

/** Hears the build log that the Xcode build service streams for one build: messages, sections and progress. */
interface XcodeBuildLogEventsListener {
  fun onMessageAppend(buildMessage: BuildMessage, parentMessage: BuildMessage)

  fun onSectionAppend(section: AppCodeBuildLogSection, sectionMessage: BuildMessage, parentSectionMessage: BuildMessage?)

  fun onSectionClose(sectionMessage: BuildMessage)

  fun onProgressUpdate(percentComplete: Double, buildOperationTitle: @NlsContexts.ProgressText String?)
}
