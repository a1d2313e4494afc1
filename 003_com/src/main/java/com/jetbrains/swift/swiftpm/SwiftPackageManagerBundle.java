/*
 * Looks up the localized messages of the SwiftPM support in one shared bundle instance: message
 * formats the text for a key and its parameters at once, while messagePointer returns a supplier
 * that formats it only when asked.
 */
package com.jetbrains.swift.swiftpm;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the Swift Package Manager support, read from messages/SwiftPackageManagerBundle.properties.
 */
public final class SwiftPackageManagerBundle extends DynamicBundle {
  @NonNls
  public static final String BUNDLE = "messages.SwiftPackageManagerBundle";
  private static final SwiftPackageManagerBundle INSTANCE = new SwiftPackageManagerBundle();

  private SwiftPackageManagerBundle() {
    super(BUNDLE);
  }

  /**
   * The PropertyKey annotation ties the key to BUNDLE, so the IDE can check that the key exists in
   * that bundle.
   */
  public static @Nls @NotNull String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
