/*
 * Options for rendering a type as text: canonical or presentable form, whether Self is resolved,
 * and an optional Swift version. The fields are set only by the constructor.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.openapi.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypePresentationKind {
	/**
	 * Shared presets without a version; versioned copies are derived with withSwiftVersion.
	 */
	public static final SwiftTypePresentationKind CANONICAL = new SwiftTypePresentationKind(true, false, null);
	public static final SwiftTypePresentationKind PRESENTABLE = new SwiftTypePresentationKind(false, false, null);

	private boolean isCanonical;
	private boolean isResolveSelf;
	private Version mySwiftVersion;

	public SwiftTypePresentationKind(boolean canonical, boolean resolveSelf, @Nullable Version version) {
		isCanonical = canonical;
		isResolveSelf = resolveSelf;
		mySwiftVersion = version;
	}

	public boolean isCanonical() {
		return isCanonical;
	}

	public boolean isResolveSelf() {
		return isResolveSelf;
	}

	@Nullable
	public Version getSwiftVersion() {
		return mySwiftVersion;
	}

	@NotNull
	public SwiftTypePresentationKind withSwiftVersion(@NotNull Version version) {
		// A version may be attached only once; with assertions enabled, calling this on a kind
		// that already has one fails.
		assert mySwiftVersion == null;
		return new SwiftTypePresentationKind(isCanonical, isResolveSelf, version);
	}
}
