// Stand-in for the C-family engine: a resolve context the workspace left unloaded (e.g. an SDK or architecture the user excluded).
package com.jetbrains.cidr.lang.workspace

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

interface OCUnloadedResolveContext : Comparable<OCUnloadedResolveContext> {
  val displayName: String

  /** The settings page where the user chooses what is loaded. */
  fun getConfigurableToSelect(): Class<out Configurable>?

  fun getPriority(): PriorityAction.Priority

  fun getUnloadedDescription(project: Project): String?

  fun getLoadIntentionActions(project: Project): Collection<IntentionAction>

  fun isRelatedTo(configuration: OCResolveConfiguration): Boolean
}
