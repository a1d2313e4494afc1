// Stand-in for the IDE platform: a settings page with an id (found by id or by class).
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();

}
