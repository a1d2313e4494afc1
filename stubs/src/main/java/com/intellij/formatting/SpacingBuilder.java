// Stand-in for the IDE platform: spacing rules by element types (left, right, parent); the first matching rule wins.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import java.util.ArrayList;
import java.util.List;

public class SpacingBuilder {
  private final CommonCodeStyleSettings settings;
  private final List<Rule> rules = new ArrayList<>();

  public SpacingBuilder(CommonCodeStyleSettings settings) {
    this.settings = settings;
  }

  public SpacingBuilder(CodeStyleSettings settings, Language language) {
    this(settings.getCommonSettings(language));
  }

  private static final class Rule {
    final TokenSet left;
    final TokenSet right;
    final TokenSet parent;
    Spacing spacing;

    Rule(TokenSet left, TokenSet right, TokenSet parent) {
      this.left = left;
      this.right = right;
      this.parent = parent;
    }

    boolean matches(IElementType p, IElementType l, IElementType r) {
      return (parent == null || p != null && parent.contains(p)) && (left == null || l != null && left.contains(l)) && (right == null || r != null && right.contains(r));
    }
  }

  public class RuleBuilder {
    private final List<Rule> myRules = new ArrayList<>();

    /**
     * Rules join the list, and so the match order, when the condition is made; the platform adds
     * them only when a spacing is set.
     */
    RuleBuilder(Rule... rs) {
      for (Rule r : rs) {
        myRules.add(r);
        rules.add(r);
      }
    }

    private SpacingBuilder set(Spacing s) {
      // Setting again overwrites these rules' spacing, so on one builder the last call wins; the
      // platform adds new rules per call, where the first wins.
      for (Rule r : myRules) r.spacing = s;
      return SpacingBuilder.this;
    }

    private int keepBlankLines() {
      return settings.KEEP_BLANK_LINES_IN_CODE;
    }

    public SpacingBuilder none() { return spaces(0); }
    public SpacingBuilder spaces(int count) { return spaces(count, settings.KEEP_LINE_BREAKS); }
    public SpacingBuilder spaces(int count, boolean keepLineBreaks) { return set(Spacing.createSpacing(count, count, 0, keepLineBreaks, keepBlankLines())); }
    public SpacingBuilder spaceIf(boolean option) { return spaceIf(option, settings.KEEP_LINE_BREAKS); }
    public SpacingBuilder spaceIf(boolean option, boolean keepLineBreaks) { int n = option ? 1 : 0; return set(Spacing.createSpacing(n, n, 0, keepLineBreaks, keepBlankLines())); }
    public SpacingBuilder lineBreakInCode() { return set(Spacing.createSpacing(0, 0, 1, true, keepBlankLines())); }
    public SpacingBuilder lineBreakOrForceSpace(boolean lbOption, boolean spaceOption) {
      return lbOption ? lineBreakInCode() : spaceIf(spaceOption, false);
    }
    public SpacingBuilder spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
      return set(Spacing.createSpacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines));
    }
    public SpacingBuilder spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, int prefLineFeeds) {
      return set(Spacing.createSpacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, prefLineFeeds));
    }
  }

  private static TokenSet ts(IElementType t) { return TokenSet.create(t); }

  public RuleBuilder between(IElementType left, IElementType right) { return new RuleBuilder(new Rule(ts(left), ts(right), null)); }
  public RuleBuilder between(TokenSet left, TokenSet right) { return new RuleBuilder(new Rule(left, right, null)); }
  public RuleBuilder between(IElementType left, TokenSet right) { return new RuleBuilder(new Rule(ts(left), right, null)); }
  public RuleBuilder between(TokenSet left, IElementType right) { return new RuleBuilder(new Rule(left, ts(right), null)); }
  public RuleBuilder betweenInside(IElementType left, IElementType right, IElementType parent) { return new RuleBuilder(new Rule(ts(left), ts(right), ts(parent))); }
  public RuleBuilder betweenInside(TokenSet left, TokenSet right, IElementType parent) { return new RuleBuilder(new Rule(left, right, ts(parent))); }
  public RuleBuilder betweenInside(TokenSet left, TokenSet right, TokenSet parent) { return new RuleBuilder(new Rule(left, right, parent)); }
  public RuleBuilder betweenInside(IElementType left, TokenSet right, IElementType parent) { return new RuleBuilder(new Rule(ts(left), right, ts(parent))); }
  public RuleBuilder betweenInside(TokenSet left, IElementType right, IElementType parent) { return new RuleBuilder(new Rule(left, ts(right), ts(parent))); }
  public RuleBuilder before(IElementType type) { return new RuleBuilder(new Rule(null, ts(type), null)); }
  public RuleBuilder before(TokenSet types) { return new RuleBuilder(new Rule(null, types, null)); }
  public RuleBuilder after(IElementType type) { return new RuleBuilder(new Rule(ts(type), null, null)); }
  public RuleBuilder after(TokenSet types) { return new RuleBuilder(new Rule(types, null, null)); }
  public RuleBuilder around(IElementType type) { return new RuleBuilder(new Rule(null, ts(type), null), new Rule(ts(type), null, null)); }
  public RuleBuilder around(TokenSet types) { return new RuleBuilder(new Rule(null, types, null), new Rule(types, null, null)); }
  public RuleBuilder beforeInside(IElementType type, IElementType parent) { return new RuleBuilder(new Rule(null, ts(type), ts(parent))); }
  public RuleBuilder beforeInside(IElementType type, TokenSet parents) { return new RuleBuilder(new Rule(null, ts(type), parents)); }
  public RuleBuilder beforeInside(TokenSet types, IElementType parent) { return new RuleBuilder(new Rule(null, types, ts(parent))); }
  public RuleBuilder beforeInside(TokenSet types, TokenSet parents) { return new RuleBuilder(new Rule(null, types, parents)); }
  public RuleBuilder afterInside(IElementType type, IElementType parent) { return new RuleBuilder(new Rule(ts(type), null, ts(parent))); }
  public RuleBuilder afterInside(IElementType type, TokenSet parents) { return new RuleBuilder(new Rule(ts(type), null, parents)); }
  public RuleBuilder afterInside(TokenSet types, IElementType parent) { return new RuleBuilder(new Rule(types, null, ts(parent))); }
  public RuleBuilder afterInside(TokenSet types, TokenSet parents) { return new RuleBuilder(new Rule(types, null, parents)); }
  public RuleBuilder aroundInside(IElementType type, IElementType parent) { return new RuleBuilder(new Rule(null, ts(type), ts(parent)), new Rule(ts(type), null, ts(parent))); }
  public RuleBuilder aroundInside(IElementType type, TokenSet parents) { return new RuleBuilder(new Rule(null, ts(type), parents), new Rule(ts(type), null, parents)); }
  public RuleBuilder aroundInside(TokenSet types, IElementType parent) { return new RuleBuilder(new Rule(null, types, ts(parent)), new Rule(types, null, ts(parent))); }
  public RuleBuilder aroundInside(TokenSet types, TokenSet parents) { return new RuleBuilder(new Rule(null, types, parents), new Rule(types, null, parents)); }
  public SpacingBuilder append(SpacingBuilder other) { rules.addAll(other.rules); return this; }

  /** The spacing of the first rule matching the node types of the two children and their parent; null if none. */
  public Spacing getSpacing(Block parent, Block child1, Block child2) {
    // Unlike the platform, which gives null unless all three blocks are ASTBlocks, a parent
    // without a node here still matches rules that set no parent.
    ASTNode p = ASTBlock.getNode(parent);
    ASTNode l = ASTBlock.getNode(child1);
    ASTNode r = ASTBlock.getNode(child2);
    if (l == null || r == null) return null;
    IElementType pt = p == null ? null : p.getElementType();
    for (Rule rule : rules) {
      if (rule.spacing != null && rule.matches(pt, l.getElementType(), r.getElementType())) return rule.spacing;
    }
    return null;
  }
}
