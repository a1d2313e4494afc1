/*
 * Records which of the get, set, didSet and willSet accessor modifiers a Swift symbol carries,
 * read from its modifier info or passed in directly, and appends them as a brace-delimited list to
 * a caller's StringBuilder.
 */
package com.jetbrains.swift.presentation;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;

import org.jetbrains.annotations.NotNull;

public class Modifiers {

    /**
     * Only these four modifiers are read from the symbol's modifier info; any others it holds are
     * ignored.
     */
    public Modifiers(@NotNull SwiftModifierOwnerSymbol symbol) {
        SwiftModifierInfo info = symbol.getModifiers();
        get = info.hasModifier(SwiftModifierInfo.Modifier.GET);
        set = info.hasModifier(SwiftModifierInfo.Modifier.SET);
        didSet = info.hasModifier(SwiftModifierInfo.Modifier.DID_SET);
        willSet = info.hasModifier(SwiftModifierInfo.Modifier.WILL_SET);
    }

    public Modifiers(boolean get, boolean set, boolean didSet, boolean willSet) {
        this.get = get;
        this.set = set;
        this.didSet = didSet;
        this.willSet = willSet;
    }

    public void print(@NotNull @NlsSafe StringBuilder text) {
        // only get/set are rendered
        if (get || set) {
            // Nothing is appended when neither flag is set; with get alone the text gains " { get
            // }".
            text.append(" { ");
            if (get) text.append("get ");
            if (set) text.append("set ");
            text.append("}");
        }
    }

    public void printAll(@NotNull @NlsSafe StringBuilder text) {
        // The order is fixed at get, set, didSet, willSet, so set with didSet yields " { set
        // didSet }".
        if (get || set || didSet || willSet) {
            text.append(" { ");
            if (get) text.append("get ");
            if (set) text.append("set ");
            if (didSet) text.append("didSet ");
            if (willSet) text.append("willSet ");
            text.append("}");
        }
    }

    public final boolean get;
    public final boolean set;
    public final boolean didSet;
    public final boolean willSet;
}
