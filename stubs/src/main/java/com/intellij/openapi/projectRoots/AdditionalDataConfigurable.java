// Stand-in for the IDE platform: the settings page of an SDK's additional data.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.options.UnnamedConfigurable;

public interface AdditionalDataConfigurable extends UnnamedConfigurable {
}
