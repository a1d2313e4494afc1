// Stand-in for the IDE platform's formatter engine, plain: walks the block tree of a formatting model, asks each pair of
// adjacent leaves' parting blocks for their spacing, works out the indent of each leaf that starts a line (the block
// indents along its chain, relative to the nearest enclosing block that starts a line, or the column of an earlier block
// of the same alignment) and hands the new white space between leaves to the model (replaceWhiteSpace), from the end of
// the text backwards, for the white space that touches the range being formatted. adjustLineIndent re-indents one line
// only: its first leaf's indent, or on a blank line the indent the enclosing block gives a new child there
// (getChildAttributes; an incomplete block just before the line is the enclosing one).
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class FormatterImpl {
  private final FormattingModel model;
  private final CommonCodeStyleSettings.IndentOptions indentOptions;
  private final CharSequence text;
  private final List<Block> leaves = new ArrayList<>();
  private final Map<Block, Block> parents = new IdentityHashMap<>();
  private final Map<Block, Block> firstLeaf = new IdentityHashMap<>();
  /** Output column of each leaf (after the new white space before it). */
  private final Map<Block, Integer> leafColumn = new IdentityHashMap<>();
  /** Leaves that start a line in the output. */
  private final Map<Block, Boolean> leafStartsLine = new IdentityHashMap<>();
  private final Map<Alignment, Integer> alignmentColumn = new HashMap<>();

  public FormatterImpl(FormattingModel model, CommonCodeStyleSettings.IndentOptions indentOptions) {
    this.model = model;
    this.indentOptions = indentOptions != null ? indentOptions : new CommonCodeStyleSettings.IndentOptions();
    this.text = model.getDocumentModel().getText(new TextRange(0, model.getDocumentModel().getTextLength()));
  }

  /** Formats the white space that touches {@code range}; returns the number of replacements made. */
  public int format(TextRange range) {
    collect(model.getRootBlock(), null);
    return layout(range, true);
  }

  /** Re-indents the line that holds {@code offset}; returns the offset of the line's first non-blank character after it. */
  public int adjustLineIndent(int offset) {
    collect(model.getRootBlock(), null);
    layout(TextRange.EMPTY_RANGE, false);
    int lineStart = lineStart(offset);
    int contentStart = lineStart;
    while (contentStart < text.length() && (text.charAt(contentStart) == ' ' || text.charAt(contentStart) == '\t')) contentStart++;
    Block first = null;
    for (Block leaf : leaves) {
      if (leaf.getTextRange().getStartOffset() == contentStart) {
        first = leaf;
        break;
      }
    }
    int indent;
    if (first != null && Boolean.TRUE.equals(leafStartsLine.get(first))) {
      indent = indentOf(first);
    }
    else {
      indent = newChildIndent(model.getRootBlock(), contentStart);
    }
    String ws = indentString(indent);
    if (!ws.contentEquals(text.subSequence(lineStart, contentStart))) {
      model.replaceWhiteSpace(new TextRange(lineStart, contentStart), ws);
      model.commitChanges();
    }
    return lineStart + ws.length();
  }

  /** The indent a new child at the offset gets from the innermost block holding it (its child attributes). */
  private int newChildIndent(Block block, int offset) {
    List<Block> children = block.isLeaf() ? List.of() : block.getSubBlocks();
    int index = 0;
    for (Block child : children) {
      TextRange range = child.getTextRange();
      // at the text's end a block still open there (it ends with the text) holds the offset, as one character earlier
      if (range.getStartOffset() < offset && (offset < range.getEndOffset() || range.getEndOffset() == text.length())
          && !child.isLeaf() && !child.getSubBlocks().isEmpty()) {
        return newChildIndent(child, offset);
      }
      if (range.getEndOffset() <= offset) index++;
    }
    // as the platform's: a new line right after an incomplete block (e.g. a switch case) is that block's new child, also
    // one that a block not incomplete itself ends with (a method chain's node ending in an unclosed trailing closure)
    Block previous = index > 0 ? children.get(index - 1) : null;
    Block last = previous;
    while (last != null && !last.isLeaf() && !last.getSubBlocks().isEmpty() && !last.isIncomplete()) last = last.getSubBlocks().get(last.getSubBlocks().size() - 1);
    if (last != null && !last.isLeaf() && !last.getSubBlocks().isEmpty() && last.isIncomplete()) {
      return newChildIndent(previous, offset);
    }
    ChildAttributes attributes = block.getChildAttributes(index);
    if (attributes != null && attributes.getAlignment() != null && alignmentColumn.containsKey(attributes.getAlignment())) {
      return alignmentColumn.get(attributes.getAlignment());
    }
    int base = parents.get(block) == null ? 0 : lineBase(block);
    if (attributes == null || attributes.getChildIndent() == null) {
      return index > 0 && index - 1 < children.size() && firstLeaf.get(children.get(index - 1)) != null
             && Boolean.TRUE.equals(leafStartsLine.get(firstLeaf.get(children.get(index - 1))))
             ? leafColumn.get(firstLeaf.get(children.get(index - 1))) : base;
    }
    Indent indent = attributes.getChildIndent();
    if (indent.isAbsolute()) return size(indent, null, block);
    return base + size(indent, null, block);
  }

  private int layout(TextRange range, boolean apply) {
    List<Object[]> changes = new ArrayList<>();
    int column = 0;
    int previousEnd = -1;
    Block previous = null;
    for (Block leaf : leaves) {
      TextRange leafRange = leaf.getTextRange();
      int start = leafRange.getStartOffset();
      if (previous == null) {
        column = columnAfter(text.subSequence(lineStart(start), start), 0);
        leafStartsLine.put(leaf, isBlank(text.subSequence(lineStart(start), start)));
      }
      else {
        String old = text.subSequence(previousEnd, start).toString();
        String ws = old;
        boolean inRange = previousEnd <= range.getEndOffset() && start >= range.getStartOffset() && isBlank(old);
        if (inRange) {
          ws = whiteSpace(previous, leaf, old, column);
        }
        boolean startsLine = ws.indexOf('\n') >= 0;
        leafStartsLine.put(leaf, startsLine);
        if (inRange && startsLine) {
          ws = ws.substring(0, ws.lastIndexOf('\n') + 1) + indentString(indentOf(leaf));
        }
        if (!ws.equals(old)) changes.add(new Object[]{new TextRange(previousEnd, start), ws});
        column = columnAfter(ws, column);
      }
      leafColumn.put(leaf, column);
      for (Block b : startingWith(leaf)) {
        if (b.getAlignment() != null) alignmentColumn.putIfAbsent(b.getAlignment(), column);
      }
      column = columnAfter(text.subSequence(start, leafRange.getEndOffset()), column);
      previousEnd = leafRange.getEndOffset();
      previous = leaf;
    }
    if (!apply) return 0;
    for (int i = changes.size() - 1; i >= 0; i--) {
      model.replaceWhiteSpace((TextRange)changes.get(i)[0], (String)changes.get(i)[1]);
    }
    model.commitChanges();
    return changes.size();
  }

  private void collect(Block block, Block parent) {
    if (parent != null) parents.put(block, parent);
    List<Block> children = block.isLeaf() ? List.of() : block.getSubBlocks();
    if (children.isEmpty()) {
      if (!block.getTextRange().isEmpty()) leaves.add(block);
      firstLeaf.put(block, block);
      return;
    }
    for (Block child : children) collect(child, block);
    for (Block child : children) {
      Block leaf = firstLeaf.get(child);
      if (leaf != null && !leaf.getTextRange().isEmpty()) {
        firstLeaf.put(block, leaf);
        break;
      }
    }
  }

  /** The white space between two leaves by the spacing of the blocks where their chains part. */
  private String whiteSpace(Block left, Block right, String old, int column) {
    List<Block> leftChain = chain(left);
    List<Block> rightChain = chain(right);
    Block parent = null;
    Block child1 = null;
    Block child2 = null;
    for (int i = 0; i < Math.min(leftChain.size(), rightChain.size()); i++) {
      if (leftChain.get(i) != rightChain.get(i)) {
        child1 = leftChain.get(i);
        child2 = rightChain.get(i);
        break;
      }
      parent = leftChain.get(i);
    }
    if (parent == null || child1 == null) return old;
    Spacing spacing = parent.getSpacing(child1, child2);
    int oldLineFeeds = count(old, '\n');
    if (spacing == null) return old;
    if (spacing instanceof SpacingImpl && (((SpacingImpl)spacing).isReadOnly() || ((SpacingImpl)spacing).isSafe())) return old;
    int lineFeeds = spacing.getMinLineFeeds();
    if (spacing.shouldKeepLineFeeds() && oldLineFeeds > lineFeeds) {
      lineFeeds = Math.max(lineFeeds, Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1));
    }
    if (lineFeeds > 0) return "\n".repeat(lineFeeds);
    int spaces = old.length();
    if (spaces < spacing.getMinSpaces()) spaces = spacing.getMinSpaces();
    if (spaces > spacing.getMaxSpaces()) spaces = spacing.getMaxSpaces();
    return " ".repeat(spaces);
  }

  /** Root first, the leaf last. */
  private List<Block> chain(Block leaf) {
    List<Block> result = new ArrayList<>();
    for (Block b = leaf; b != null; b = parents.get(b)) result.add(0, b);
    return result;
  }

  /** The column a leaf that starts a line gets: that of an earlier block of the same alignment as a block starting with it,
   *  else the base of the outermost block that starts with it plus the indents of the blocks from there down to the leaf. */
  private int indentOf(Block leaf) {
    List<Block> starting = startingWith(leaf);
    for (Block b : starting) {
      if (b.getAlignment() != null && alignmentColumn.containsKey(b.getAlignment())) return alignmentColumn.get(b.getAlignment());
    }
    Block outer = starting.get(0);
    if (parents.get(outer) == null) return 0;
    int result = lineBase(parents.get(outer));
    for (Block b : starting) {
      Indent indent = b.getIndent();
      Block parent = parents.get(b);
      if (parent == null) continue;
      if (indent != null && indent.isAbsolute()) result = size(indent, b, parent);
      else result += size(indent, b, parent);
    }
    return result;
  }

  /** The blocks whose first leaf is this leaf, outermost first (the root excluded unless it is the leaf). */
  private List<Block> startingWith(Block leaf) {
    List<Block> result = new ArrayList<>();
    result.add(leaf);
    Block b = leaf;
    while (parents.get(b) != null && parents.get(parents.get(b)) != null && firstLeaf.get(parents.get(b)) == leaf) {
      b = parents.get(b);
      result.add(0, b);
    }
    return result;
  }

  /** The column children of a block are indented from: its own, if it starts a line, else that of its nearest ancestor that does. */
  private int lineBase(Block block) {
    for (Block b = block; b != null; b = parents.get(b)) {
      Block leaf = firstLeaf.get(b);
      if (parents.get(b) == null) return 0;
      if (leaf != null && Boolean.TRUE.equals(leafStartsLine.get(leaf)) && leafColumn.containsKey(leaf)) return leafColumn.get(leaf);
    }
    return 0;
  }

  private int size(Indent indent, Block block, Block parent) {
    if (indent == null) return 0;
    switch (indent.getType()) {
      case NORMAL: return indentOptions.INDENT_SIZE;
      case CONTINUATION: return indentOptions.CONTINUATION_INDENT_SIZE;
      case CONTINUATION_WITHOUT_FIRST: return block != null && parent.getSubBlocks().indexOf(block) == 0 ? 0 : indentOptions.CONTINUATION_INDENT_SIZE;
      case LABEL: return indentOptions.LABEL_INDENT_SIZE;
      case OUTDENT_LABEL: return 0;
      case SPACES: return indent.getSpaces();
      default: return 0;
    }
  }

  private String indentString(int columns) {
    if (!indentOptions.USE_TAB_CHARACTER || indentOptions.TAB_SIZE <= 0) return " ".repeat(Math.max(0, columns));
    return "\t".repeat(columns / indentOptions.TAB_SIZE) + " ".repeat(columns % indentOptions.TAB_SIZE);
  }

  private int columnAfter(CharSequence s, int column) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\n') column = 0;
      else if (c == '\t' && indentOptions.TAB_SIZE > 0) column = (column / indentOptions.TAB_SIZE + 1) * indentOptions.TAB_SIZE;
      else column++;
    }
    return column;
  }

  private int lineStart(int offset) {
    int i = offset;
    while (i > 0 && text.charAt(i - 1) != '\n') i--;
    return i;
  }

  private static boolean isBlank(CharSequence s) {
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isWhitespace(s.charAt(i))) return false;
    }
    return true;
  }

  private static int count(String s, char c) {
    int n = 0;
    for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++;
    return n;
  }
}
