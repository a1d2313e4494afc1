// Stand-in for the IDE platform: the host's code style command. `codestyle` lays out the code style pages of the file's
// language as the settings dialog does: the language's code style provider (langCodeStyleSettingsProvider) is asked,
// page by page, which standard options it shows (with the titles it gives them) and which custom options it adds (field,
// title, group); each page is printed with its options, one a line, then the defaults the provider sets that differ
// from the common ones. Then the tabs other providers add to the language's page (codeStyleSettingsProvider without a
// page of its own, e.g. Code Generation) are created for the project's settings and reset from them as the dialog shows
// them, and printed: the tab's title, then its labels, check boxes ([x] checked) and radio buttons ((*) selected).
package com.intellij.idea

import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider
import java.io.PrintStream
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JRadioButton

object CodeStyleCommands {
  object CodeStyle : HostCommand {
    override val name = "codestyle"
    override val usage = "codestyle FILE: the code style pages of the file's language (standard options shown, renamed, custom options), its defaults, and its other pages (e.g. Code Generation) as shown"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val input = LanguageCommands.input(args, project)
      val provider = PluginRegistry.beans("com.intellij.langCodeStyleSettingsProvider").map { PluginRegistry.instance(it) }
        .filterIsInstance<LanguageCodeStyleSettingsProvider>().firstOrNull { it.language == input.language }
        ?: throw IllegalArgumentException("no code style provider for ${input.language.id}")
      for (type in LanguageCodeStyleSettingsProvider.SettingsType.values()) {
        val shown = LinkedHashMap<String, String>()
        val custom = ArrayList<String>()
        var all = false
        provider.customizeSettings(object : CodeStyleSettingsCustomizable {
          override fun showAllStandardOptions() { all = true }
          override fun showStandardOptions(vararg optionNames: String) { optionNames.forEach { shown[it] = it } }
          override fun renameStandardOption(fieldName: String, newTitle: String) { shown[fieldName] = "$fieldName '$newTitle'" }
          override fun showCustomOption(settingsClass: Class<out CustomCodeStyleSettings>, fieldName: String, title: String?, groupName: String?, vararg options: Any?) {
            custom.add("custom $fieldName '${title ?: ""}'${groupName?.let { " [$it]" } ?: ""}")
          }
          override fun showCustomOption(settingsClass: Class<out CustomCodeStyleSettings>, fieldName: String, title: String?, groupName: String?,
                                        anchor: CodeStyleSettingsCustomizable.OptionAnchor?, anchorFieldName: String?, vararg options: Any?) {
            custom.add("custom $fieldName '${title ?: ""}'${groupName?.let { " [$it]" } ?: ""}")
          }
        }, type)
        out.println("$type:${if (all) " all standard options" else ""}")
        shown.values.forEach { out.println("  $it") }
        custom.forEach { out.println("  $it") }
      }
      val defaults = provider.defaultCommonSettings
      val common = CommonCodeStyleSettings()
      val changed = CommonCodeStyleSettings::class.java.fields.filter { it.get(defaults) != it.get(common) }
      out.println("defaults: " + changed.joinToString(" ") { "${it.name}=${it.get(defaults)}" })
      val settings = com.intellij.application.options.CodeStyle.getSettings(project)
      for (pageProvider in PluginRegistry.beans("com.intellij.codeStyleSettingsProvider").map { PluginRegistry.instance(it) }
        .filterIsInstance<CodeStyleSettingsProvider>().filter { it.language == input.language && !it.hasSettingsPage() }) {
        val page = pageProvider.createConfigurable(settings, settings) ?: continue
        val component = page.createComponent()
        page.reset()
        out.println("${page.displayName}:")
        fun show(c: java.awt.Component) {
          when (c) {
            is JCheckBox -> out.println("  [${if (c.isSelected) "x" else " "}] ${c.text}")
            is JRadioButton -> out.println("  (${if (c.isSelected) "*" else " "}) ${c.text}")
            is JLabel -> out.println("  ${c.text}")
          }
          if (c is java.awt.Container) c.components.forEach { show(it) }
        }
        if (component != null) show(component)
      }
    }
  }
}
