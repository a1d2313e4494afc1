/*
 * Gives static access to the localized texts in the messages.SwiftLanguageBundle resource bundle
 * through one shared instance, separate from the texts in SwiftBundle.
 */
package com.jetbrains.swift;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class SwiftLanguageBundle extends DynamicBundle {

	@NonNls
	public static final String BUNDLE = "messages.SwiftLanguageBundle";
	private static final SwiftLanguageBundle INSTANCE = new SwiftLanguageBundle();

	private SwiftLanguageBundle() {
		super(BUNDLE);
	}

	/**
	 * Looks up the key and formats it with the given parameters right away.
	 */
	public static @Nls @NotNull String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
		return INSTANCE.getMessage(key, params);
	}

	/**
	 * Returns a supplier, so the lookup and formatting run each time get is called rather than
	 * now.
	 */
	public static @NotNull Supplier<String> lazyMessage(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
		return INSTANCE.getLazyMessage(key, params);
	}
}
