/*
 * Describes a foreign leaf token produced by a macro expansion: the macro's name, which argument
 * it came from, the range inside that argument, and an offset in the substitution. createLeafNode
 * passes all of these to each leaf element it makes. Only the substitution offset can change after
 * construction.
 */
package com.jetbrains.objc.preprocessor;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ForeignLeafType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.preprocessor.OCMacroForeignLeafElement;

import org.jetbrains.annotations.NotNull;

public class OCMacroForeignLeafType extends ForeignLeafType {
  private String macroName;
  private int macroArgumentIndex;
  private TextRange rangeInMacroArgument;
  /**
   * The only mutable field; plungeIntoSubstitution overwrites it, and getOffsetInTopSubstitution
   * returns it.
   */
  private int offsetInSubstitution;

  public OCMacroForeignLeafType(IElementType completeType, CharSequence text, String macroName, int macroArgumentIndex,
                                TextRange rangeInMacroArgument, int offsetInSubstitution)
  {
    super(completeType, text);
    this.macroName = macroName;
    this.macroArgumentIndex = macroArgumentIndex;
    this.rangeInMacroArgument = rangeInMacroArgument;
    this.offsetInSubstitution = offsetInSubstitution;
  }

  public String getMacroName() {
    return macroName;
  }

  public void plungeIntoSubstitution(int offset) {
    offsetInSubstitution = offset;
  }

  @SuppressWarnings("UnusedDeclaration")
  public int getOffsetInTopSubstitution() {
    return offsetInSubstitution;
  }

  @SuppressWarnings("UnusedDeclaration")
  public TextRange getRangeInMacroArgument() {
    return rangeInMacroArgument;
  }

  @SuppressWarnings("UnusedDeclaration")
  public int getMacroArgumentIndex() {
    return macroArgumentIndex;
  }

  /**
   * Two types are equal only when all four macro fields match; name and range are compared
   * null-safely.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OCMacroForeignLeafType type = (OCMacroForeignLeafType)o;

    if (macroArgumentIndex != type.macroArgumentIndex) return false;
    if (offsetInSubstitution != type.offsetInSubstitution) return false;
    if (macroName != null ? !macroName.equals(type.macroName) : type.macroName != null) return false;
    if (rangeInMacroArgument != null ? !rangeInMacroArgument.equals(type.rangeInMacroArgument) : type.rangeInMacroArgument != null)
      return false;

    return true;
  }

  /**
   * The substitution offset is left out of the hash, so changing it never changes the hash code.
   * Equal objects still get equal hashes, since equals checks every field used here.
   */
  @Override
  public int hashCode() {
    int result = macroName != null ? macroName.hashCode() : 0;
    result = 31 * result + macroArgumentIndex;
    result = 31 * result + (rangeInMacroArgument != null ? rangeInMacroArgument.hashCode() : 0);
    return result;
  }

  @NotNull
  @Override
  public ASTNode createLeafNode(CharSequence leafText) {
    return new OCMacroForeignLeafElement(this, getValue(), macroName, macroArgumentIndex, rangeInMacroArgument, offsetInSubstitution);
  }
}
