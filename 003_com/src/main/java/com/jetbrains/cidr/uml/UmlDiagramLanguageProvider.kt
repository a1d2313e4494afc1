package com.jetbrains.cidr.uml

import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import kotlin.sequences.Sequence

/**
 * Instances come from extensions registered under this extension point name; findFor looks one up
 * through its IntelliJ Language key.
 */
object UmlDiagramLanguageProvider : LanguageExtension<UmlDiagramLanguage<*>>("cidr.uml.umlDiagramProvider") {

  /**
   * @return The [UmlDiagramLanguage] associated with the given intelliJ [Language]. If such a [UmlDiagramLanguage]
   * is unknown, null is returned instead.
   */
  fun findFor(intellijLanguage: Language): UmlDiagramLanguage<*>? = findForLanguage(intellijLanguage)

  /**
   * @return a collection containing all [UmlDiagramLanguage] instances registered in the current IDE.
   */
  fun findAll(): Sequence<UmlDiagramLanguage<*>> = extensions.asSequence().map { it.instance }

}
