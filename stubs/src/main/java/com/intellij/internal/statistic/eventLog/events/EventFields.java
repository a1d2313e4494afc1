// Stand-in for the IDE platform: makes the fields of usage-statistics events (string fields with their allowed values
// or validation rule).
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;

public final class EventFields {
  private EventFields() {
  }

  public static EventField<String> String(String name, List<String> allowedValues) {
    return new EventField<>(name);
  }

  /** A version string ("5.9"). */
  public static final EventField<String> Version = new EventField<>("version");

  public static EventField<String> StringValidatedByInlineRegexp(String name, String regexp) {
    return new EventField<>(name);
  }

  public static EventField<String> StringValidatedByRegexp(String name, String regexpRef) {
    return new EventField<>(name);
  }
}
