// Stand-in for the C-family engine: data the run-configuration extensions of one launch pass to each other.
package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.UserDataHolderBase;

public class ConfigurationExtensionContext extends UserDataHolderBase {
}
