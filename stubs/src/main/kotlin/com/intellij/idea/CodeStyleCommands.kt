// Stand-in for the IDE platform: the host's code style command. `codestyle` lays out the code style pages of the file's
// language as the settings dialog does: the language's code style provider (langCodeStyleSettingsProvider) is asked,
// page by page, which standard options it shows (with the titles it gives them) and which custom options it adds (field,
// title, group); each page is printed with its options, one a line, then the defaults the provider sets that differ
// from the common ones.
package com.intellij.idea

import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider
import java.io.PrintStream

object CodeStyleCommands {
  object CodeStyle : HostCommand {
    override val name = "codestyle"
    override val usage = "codestyle FILE: the code style pages of the file's language (standard options shown, renamed, custom options) and its defaults"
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
    }
  }
}
