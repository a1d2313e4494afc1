// Stand-in for the IDE platform: the older application component (set up once the application is, and disposed with it).
package com.intellij.openapi.components;

public interface ApplicationComponent {
  default void initComponent() {
  }

  default void disposeComponent() {
  }
}
