// Stand-in for the IDE platform: the platform's icon ids (IconManager.getPlatformIcon gives blank placeholders).
package com.intellij.ui;

public enum PlatformIcons {
  Public,
  Private,
  Protected,
  Local,
  Package,
  Class,
  Interface,
  Enum,
  Method,
  Field,
  Variable,
  Parameter,
  Property,
  Annotation,
  Function
}
