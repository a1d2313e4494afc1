/*
 * Gives static access to the localized texts in the messages.SwiftBundle resource bundle through
 * one shared instance that is created when the class loads.
 */
package com.jetbrains.swift;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class SwiftBundle extends DynamicBundle {

	@NonNls
	public static final String BUNDLE = "messages.SwiftBundle";
	private static final SwiftBundle INSTANCE = new SwiftBundle();

	private SwiftBundle() {
		super(BUNDLE);
	}

	public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
		return INSTANCE.getMessage(key, params);
	}

	/**
	 * Returns a supplier instead of a string, so the key is resolved only when get is called; the
	 * new-file actions pass such suppliers as their titles and descriptions.
	 */
	public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
		return INSTANCE.getLazyMessage(key, params);
	}
}
