/*
 * Builds a settings page with one group per target returned by the DocC settings instance, where
 * each row is bound directly to a field of that target's settings object and is enabled only when
 * the target reports that option as configurable. Input is not rejected anywhere: the hosting base
 * path's input validator is used only to refresh the comment under that field.
 */
package com.jetbrains.swift.settings

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.*
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import javax.swing.JEditorPane

class SwiftDoccSettingsConfigurable(val project: Project) : BoundSearchableConfigurable(
  "DocC", "Customize behavior of the Swift Documentation Compiler"
)
{
  override fun createPanel(): DialogPanel = panel {
    val settingsInstance = SwiftDoccSettings.getInstance(project, true)
    val allSettings = settingsInstance.getSettingsForAllTargets(project).values
    // Used only for labels: target names get a project-name prefix only when the targets come from
    // more than one distinct project, so two targets of one project read as plain "App" and
    // "Tests".
    val hastMultipleProjects = allSettings.map { it.projectName }.toSet().size > 1

    // With no targets the loop below adds nothing, so this message is the page's only content.
    if (allSettings.isEmpty()) {
      row {
        label(SwiftLanguageBundle.message("label.cannot.configure.docc.settings.for.this.type.project"))
      }
    }

    for (it in allSettings) {
      group(indent = false) {
        row {
          label(if (hastMultipleProjects) "${it.projectName}/${it.targetName}" else it.targetName).apply {
            bold().resizableColumn()
          }
          comment("(${it.buildSystem})")
        }
        row {
          label(SwiftLanguageBundle.message("label.docc.catalog"))

          // The getter turns a null catalog into an empty field.
          textFieldWithBrowseButton(
            SwiftLanguageBundle.message("dialog.title.select.docc.catalog"),
            project,
            FileChooserDescriptorFactory.createSingleFolderDescriptor()).bindText(
            getter = { it.CATALOG_DIR ?: "" },
            setter = { string -> it.CATALOG_DIR = string })
            .resizableColumn()
            .align(AlignX.FILL)
        }.enabled(it.canConfigure(SwiftDoccTargetSettingsData.Options.CATALOG_DIR))
        row {
          checkBox(SwiftLanguageBundle.message("checkbox.include.spi.symbols.in.documentation")).bindSelected(it::INCLUDE_SPI)
        }.enabled(it.canConfigure(SwiftDoccTargetSettingsData.Options.INCLUDE_SPI))
        row {
          checkBox(SwiftLanguageBundle.message("checkbox.include.synthesized.symbols.in.documentation")).bindSelected(it::INCLUDE_SYNTHESIZED)
        }.enabled(it.canConfigure(SwiftDoccTargetSettingsData.Options.INCLUDE_SYNTHESIZED))
        row {
          label(SwiftLanguageBundle.message("prefix.label.include.symbols.access.level")).gap(RightGap.SMALL)
          // If the combo box selection is null, the setter stores PUBLIC rather than a null access
          // level.
          comboBox(model = EnumComboBoxModel(SwiftAccessLevel::class.java)).bindItem(
            getter = { it.MINIMUM_ACCESS_LEVEL },
            setter = { accessLevel: SwiftAccessLevel? -> it.MINIMUM_ACCESS_LEVEL = accessLevel ?: SwiftAccessLevel.PUBLIC }
          ).gap(RightGap.SMALL)
          label(SwiftLanguageBundle.message("suffix.label.or.higher.in.documentation"))
        }.enabled(it.canConfigure(SwiftDoccTargetSettingsData.Options.MINIMUM_ACCESS_LEVEL))

        // Filled in by the comment row below; updated while the base path is being edited
        var hostingPathComment: JEditorPane? = null
        row {
          label(SwiftLanguageBundle.message("label.hosting.base.path"))
          // Returning null means no validation error is reported. The callback only mirrors the
          // typed text into the comment, which is assigned in the next row; before that assignment
          // the safe call does nothing.
          textField().bindText(it::HOSTING_BASE_PATH).validationOnInput { textField ->
            hostingPathComment?.text = hostingPathCommentText(it, textField.text)
            return@validationOnInput null
          }.resizableColumn().align(AlignX.FILL)
        }.enabled(it.canConfigure(SwiftDoccTargetSettingsData.Options.HOSTING_BASE_PATH))

        row {
          // Keeps the comment component so the input callback above can replace its text.
          hostingPathComment = comment(hostingPathCommentText(it, it.HOSTING_BASE_PATH)).component
        }

        row {
          // This text is computed once, when the panel is built, so it does not follow later
          // edits.
          comment(text = SwiftLanguageBundle.message("text.compiled.documentation.archive.will.be.available.at", it.archiveRoot))
        }
      }
    }
  }
}
