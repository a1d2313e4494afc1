// Stand-in for the IDE platform: whether a stored setting is shared between machines.
package com.intellij.openapi.components;

public enum RoamingType {
  DEFAULT, PER_OS, DISABLED
}
