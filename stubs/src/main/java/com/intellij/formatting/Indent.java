// Stand-in for the IDE platform: the indent of a formatter block relative to its parent.
package com.intellij.formatting;

public class Indent {
  public enum Type { NONE, NORMAL, CONTINUATION, CONTINUATION_WITHOUT_FIRST, SPACES, LABEL, OUTDENT_LABEL }

  private final Type type;
  private final boolean absolute;
  private final boolean relativeToDirectParent;
  private final int spaces;

  protected Indent(Type type, boolean absolute, boolean relativeToDirectParent, int spaces) {
    this.type = type;
    this.absolute = absolute;
    this.relativeToDirectParent = relativeToDirectParent;
    this.spaces = spaces;
  }

  public Type getType() { return type; }
  public boolean isAbsolute() { return absolute; }
  public boolean isRelativeToDirectParent() { return relativeToDirectParent; }
  public int getSpaces() { return spaces; }

  private static final Indent NONE = new Indent(Type.NONE, false, false, 0);
  private static final Indent ABSOLUTE_NONE = new Indent(Type.NONE, true, false, 0);
  private static final Indent NORMAL = new Indent(Type.NORMAL, false, false, 0);
  private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, false, false, 0);
  private static final Indent CONTINUATION_WITHOUT_FIRST = new Indent(Type.CONTINUATION_WITHOUT_FIRST, false, false, 0);
  /**
   * This label indent is built, but no factory returns it, unlike the platform class, whose
   * getLabelIndent gives a label indent.
   */
  private static final Indent LABEL = new Indent(Type.LABEL, false, false, 0);

  public static Indent getNoneIndent() { return NONE; }
  public static Indent getAbsoluteNoneIndent() { return ABSOLUTE_NONE; }
  public static Indent getNormalIndent() { return NORMAL; }
  public static Indent getNormalIndent(boolean relativeToDirectParent) { return new Indent(Type.NORMAL, false, relativeToDirectParent, 0); }
  public static Indent getContinuationIndent() { return CONTINUATION; }
  public static Indent getContinuationIndent(boolean relativeToDirectParent) { return new Indent(Type.CONTINUATION, false, relativeToDirectParent, 0); }
  public static Indent getContinuationWithoutFirstIndent() { return CONTINUATION_WITHOUT_FIRST; }
  public static Indent getContinuationWithoutFirstIndent(boolean relativeToDirectParent) { return new Indent(Type.CONTINUATION_WITHOUT_FIRST, false, relativeToDirectParent, 0); }
  public static Indent getSpaceIndent(int spaces) { return new Indent(Type.SPACES, false, false, spaces); }
  public static Indent getSpaceIndent(int spaces, boolean relativeToDirectParent) { return new Indent(Type.SPACES, false, relativeToDirectParent, spaces); }
  /**
   * Both getIndent overloads drop enforceIndentToChildren, unlike the platform, whose indent keeps
   * that flag.
   */
  public static Indent getIndent(Type type, boolean relativeToDirectParent, boolean enforceIndentToChildren) { return new Indent(type, false, relativeToDirectParent, 0); }
  public static Indent getIndent(Type type, int spaces, boolean relativeToDirectParent, boolean enforceIndentToChildren) { return new Indent(type, false, relativeToDirectParent, spaces); }

  @Override public String toString() { return (absolute ? "absolute " : "") + type + (spaces > 0 ? " " + spaces : ""); }
}
