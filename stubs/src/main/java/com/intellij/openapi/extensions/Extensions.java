// Stand-in for the IDE platform: the old static access to extension points.
package com.intellij.openapi.extensions;

public final class Extensions {
  private Extensions() {}

  public static <T> T[] getExtensions(ExtensionPointName<T> name) { return name.getExtensions(); }
}
