// Stand-in for the IDE platform: contributes a block to the run configurations settings page.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.UnnamedConfigurable;

public interface RunConfigurationsSettings {
  UnnamedConfigurable createConfigurable();
}
