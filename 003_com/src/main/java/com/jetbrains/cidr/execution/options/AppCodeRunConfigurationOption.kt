package com.jetbrains.cidr.execution.options

import com.intellij.util.ui.GridBag
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import javax.swing.JPanel

/** One group of settings on the Options tab of an AppCode run configuration: its controls and how they read and write the configuration. */
abstract class AppCodeRunConfigurationOption<T : AppCodeRunConfiguration> {
  abstract fun applyTo(runConfiguration: T)

  abstract fun resetFrom(runConfiguration: T)

  abstract fun setupPanel(panel: JPanel, g: GridBag)
}
