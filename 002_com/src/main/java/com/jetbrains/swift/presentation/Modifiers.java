/*
 * Holds four accessor flags for a settable Swift symbol and appends them to a StringBuilder as a
 * braced accessor list. The flags come either from the symbol's modifier info or straight from the
 * caller. print writes only get and set, while printAll also writes didSet and willSet.
 */
package com.jetbrains.swift.presentation;

import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftSettableSymbol;

import org.jetbrains.annotations.NotNull;

public class Modifiers {
  public final boolean get;
  public final boolean set;
  public final boolean didSet;
  public final boolean willSet;

  public Modifiers(@NotNull SwiftSettableSymbol symbol) {
    SwiftModifierInfo info = symbol.getModifiers();
    this.get = info.hasModifier(SwiftModifierInfo.Modifier.get);
    this.set = info.hasModifier(SwiftModifierInfo.Modifier.set);
    this.didSet = info.hasModifier(SwiftModifierInfo.Modifier.didSet);
    this.willSet = info.hasModifier(SwiftModifierInfo.Modifier.willSet);
  }

  public Modifiers(boolean get, boolean set, boolean didSet, boolean willSet) {
    this.get = get;
    this.set = set;
    this.didSet = didSet;
    this.willSet = willSet;
  }

  /**
   * Writes nothing unless get or set is true, so didSet and willSet alone produce no text. For
   * example, get and set both true appends " { get set }", and each word keeps its trailing space.
   */
  public void print(@NotNull StringBuilder text) {
    if (get || set) {
      text.append(" { ");
      if (get) {
        text.append("get ");
      }
      if (set) {
        text.append("set ");
      }
      text.append("}");
    }
  }

  /**
   * Uses the same layout as print, in the fixed order get, set, didSet, willSet. For example, only
   * willSet true appends " { willSet }".
   */
  public void printAll(@NotNull StringBuilder text) {
    if (get || set || didSet || willSet) {
      text.append(" { ");
      if (get) {
        text.append("get ");
      }
      if (set) {
        text.append("set ");
      }
      if (didSet) {
        text.append("didSet ");
      }
      if (willSet) {
        text.append("willSet ");
      }
      text.append("}");
    }
  }
}
