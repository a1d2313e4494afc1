/*
 * Adds a fixed plugin repository address to the stored update plugin hosts when an instance is
 * constructed, skipping it if it is already listed.
 */
package com.jetbrains.cidr

import com.intellij.openapi.updateSettings.impl.UpdateSettings

class AppCodeKotlinPluginChannelEnabler {
  private val KOTLIN_PLUGIN_URL = "https://plugins.jetbrains.com/plugins/list?channel=appcode&pluginId=org.jetbrains.kotlin"

  init {
    val storedPluginHosts = UpdateSettings.getInstance().storedPluginHosts
    if (!storedPluginHosts.contains(KOTLIN_PLUGIN_URL)) {
      storedPluginHosts.add(KOTLIN_PLUGIN_URL)
    }
  }
}
