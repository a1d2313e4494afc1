/*
 * Builds a tree of test groups and tests from the body of a class's static buildExampleGroups
 * method: calls named describe and context become groups, and calls named specify, it and pending_
 * become tests. Each node derives a display name, a method name and an ID from its description and
 * its parent's, and a name counter shared by the whole model keeps repeated names apart. The same
 * walk also serves lookup: given a test ID, it stops with an exception at the matching call and
 * returns that PSI element. Once built, the tree can be searched by method name and asked which
 * groups a node opens or closes.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.SmartList;
import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCCallExpression;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCReferenceExpression;
import com.jetbrains.cidr.lang.psi.visitors.OCRecursiveVisitor;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import gnu.trove.TObjectIntHashMap;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCKiwiTestModel {
  @NotNull private final String className;
  @NotNull private final GroupNode rootNode;
  /**
   * Maps each generated method name, without its suffix, to how many nodes have produced it so
   * far. It is one map for the whole model, keyed by the full underscore-joined name.
   */
  @NotNull private final TObjectIntHashMap<String> nameCounts;

  @NotNull
  public static OCKiwiTestModel build(Project project, @NotNull final String className) {
    // A null test ID makes the walk visit the whole method body, so the returned tree is complete
    // and the pair's element is ignored.
    final Pair<OCKiwiTestModel, PsiElement> pair = buildModelAndFind(project, className, null);
    final OCKiwiTestModel model = pair.first;
    assert model != null;
    return model;
  }
  
  @Nullable
  public static PsiElement findPsiElementByTestID(Project project, @Nullable String className, @Nullable String testID) {
    if (className != null && testID != null) {
      return buildModelAndFind(project, className, testID).second;
    }
    return null;
  }
  
  @NotNull
  private static Pair<OCKiwiTestModel, PsiElement> buildModelAndFind(Project project, @NotNull String className, @Nullable String testID) {
    final OCKiwiTestModel model = new OCKiwiTestModel(className);
    // The second element is the call expression whose node ID equals testID, or null when testID
    // is null or nothing matched.
    final Pair<OCKiwiTestModel, PsiElement> pair = Pair.create(model, model.buildTestsTree(project, className, testID));
    assert pair != null;
    return pair;
  }
  
  private OCKiwiTestModel(@NotNull String className) {
    this.className = className;
    // The root has a null parent, so its constructor returns from buildTestNameAndID before
    // touching nameCounts, which is assigned only on the next line. All of the root's names and
    // its ID are empty strings.
    rootNode = new GroupNode(null, Couple.of(null, className));
    nameCounts = new TObjectIntHashMap<String>();
  }

  @NotNull
  public String getClassName() {
    final String className = this.className;
    assert className != null;
    return className;
  }

  @Nullable
  private PsiElement buildTestsTree(final Project project, @NotNull String className, @Nullable final String testID) {
    final OCMethod method = findTestMethod(project, className);
    if (method == null) {
      return null;
    }
    final OCBlockStatement body = method.getBody();
    if (body == null) {
      return null;
    }
    // The top of the stack is always the group that receives nodes created for the call being
    // visited.
    final Stack<GroupNode> stack = new Stack<GroupNode>();
    stack.push(rootNode);

    try {
      body.acceptChildren(new OCRecursiveVisitor() {
        @Override
        public void visitCallExpression(OCCallExpression callExpression) {
          Node node = null;
          GroupNode groupNode = stack.peek();
          final OCExpression functionReferenceExpression = callExpression.getFunctionReferenceExpression();
          if (functionReferenceExpression instanceof OCReferenceExpression) {
            final OCReferenceElement referenceElement = ((OCReferenceExpression)functionReferenceExpression).getReferenceElement();
            if (referenceElement != null) {
              final String name = referenceElement.getName();
              if ("describe".equals(name)) {
                node = new GroupNode(groupNode, getDescriptionAndPresentableName(callExpression, "unnamed spec", groupNode));
              } else if ("context".equals(name)) {
                node = new GroupNode(groupNode, getDescriptionAndPresentableName(callExpression, "unnamed context", groupNode));
              } else if ("specify".equals(name)) {
                node = new TestNode(groupNode, getDescriptionAndPresentableName(callExpression, "specification", groupNode));
              } else if ("it".equals(name)) {
                node = new TestNode(groupNode, getDescriptionAndPresentableName(callExpression, "unnamed it", groupNode));
              } else if ("pending_".equals(name)) {
                node = new TestNode(groupNode, getDescriptionAndPresentableName(callExpression, "pending", groupNode));
              }
            }
          }
          if (node != null) {
            // stops the traversal as soon as the requested test is reached
            if (testID != null && node.id.equals(testID)) {
              // Thrown before the node is added, so the tree is left partial. The exception
              // unwinds the whole recursive visitor and is caught below.
              throw new FoundException(callExpression);
            }
            groupNode.addChild(node);
            if (node instanceof GroupNode) {
              stack.push((GroupNode)node);
            }
          }
          // Recursing into the call's arguments, including block arguments, makes nested calls
          // children of the group pushed above.
          super.visitCallExpression(callExpression);
          // Pops only a group this call pushed. When node is null or a TestNode, the top is still
          // the enclosing group, so nothing is popped.
          if (stack.peek() == node) {
            stack.pop();
          }
        }
      });
    }
    catch (FoundException e) {
      return e.found;
    }

    return null;
  }

  @Nullable
  private static OCMethod findTestMethod(Project project, @NotNull final String className) {
    final CommonProcessors.FindFirstProcessor<OCMethodSymbol> processor = new CommonProcessors.FindFirstProcessor<OCMethodSymbol>() {
      @Override
      protected boolean accept(OCMethodSymbol ocSymbol) {
        // Only a static member counts, so an instance method with the same name is skipped.
        return ocSymbol.isStatic();
      }
    };
    
    final CommonProcessors.CollectProcessor<OCSymbol> collectProcessor = new CommonProcessors.CollectProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol ocSymbol) {
        return ocSymbol instanceof OCClassSymbol;
      }
    };
    
    // Collects every top-level class symbol named className. The loop below tries each one until a
    // definition resolves to an OCMethod.
    OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, collectProcessor, className);

    for (OCSymbol s : collectProcessor.getResults()) {
      final OCClassSymbol classSymbol = (OCClassSymbol)s;
      final OCImplementationSymbol symbol = classSymbol.getMainImplementation();
      // A class without a main implementation ends the search with null rather than moving on to
      // the next symbol.
      if (symbol == null) {
        return null;
      }
      symbol.processMembers("buildExampleGroups", OCMethodSymbol.class, processor);
      final OCMethodSymbol methodSymbol = processor.getFoundValue();
      final OCMethodSymbol definition = methodSymbol == null ? null : methodSymbol.getDefinitionSymbol();
      if (definition == null) {
        return null;
      }
      final PsiElement element = definition.locateDefinition(project);
      if (element instanceof OCMethod) {
        return (OCMethod)element;
      }
    }
    
    return null;
  }

  @NotNull
  private static Couple<String> getDescriptionAndPresentableName(@NotNull OCCallExpression callExpression,
                                                                 @NotNull String defaultPresentableName,
                                                                 @Nullable GroupNode parentGroup) {
    String description = null;
    // The description comes from the first argument whose resolved type is a pointer to a string.
    // A literal gives its unescaped text, and any other expression gives its source text with
    // macros.
    for (OCExpression expression : callExpression.getArguments()) {
      if (expression.getResolvedType(OCResolveContext.forPsi(expression)).isPointerToString()) {
        if (expression instanceof OCLiteralExpression) {
          description = ((OCLiteralExpression)expression).getUnescapedLiteralText();
        } else {
          description = expression.getTextWithMacros();
        }
        break;
      }
    }
    String presentableName = description;
    // Without a description the name is numbered by the TestNode children without descriptions
    // already in the parent. For example, after two unnamed it calls, a third gives "unnamed it
    // 3"; unnamed groups are not counted.
    if (presentableName == null) {
      presentableName = defaultPresentableName;
      if (parentGroup != null) {
        int unnamed = parentGroup.getUnnamedSpecsCount();
        presentableName += " " + (unnamed+1);
      }
    }
    return Couple.of(description, presentableName);
  }

  @NotNull
  public GroupNode getRootNode() {
    final GroupNode rootNode = this.rootNode;
    assert rootNode != null;
    return rootNode;
  }
  
  /**
   * Walks the tree in pre-order, starting after startFrom (or after the root), and returns the
   * first node whose methodName equals fullName. The walk continues past startFrom's own subtree
   * into later parts of the tree, so passing the previous result finds the next match.
   */
  @Nullable
  public Node findNodeByMethodName(@Nullable String fullName, @Nullable Node startFrom) {
    if (fullName == null) {
      return null;
    }

    Node node = startFrom != null ? startFrom : rootNode;
    GroupNode parent;
    boolean isStart = true;
    while (node != null) {
      if (!isStart && fullName.equals(node.methodName)) {
        return node;
      }
      isStart = false;
      parent = node.parent;
      if (node instanceof GroupNode) {
        final GroupNode group = (GroupNode)node;
        final List<Node> childCases = group.children;
        if (!childCases.isEmpty()) {
          // Descends to the first child before any sibling, which gives the pre-order.
          node = childCases.get(0);
          continue;
        }
      }
      // Climbs until some ancestor has a following sibling. indexOf finds the node by identity
      // here, because Node does not override equals.
      while (parent != null) {
        final List<Node> childCases = parent.children;
        int i = childCases.indexOf(node);
        if (i >= 0 && i < childCases.size() - 1) {
          node = childCases.get(i + 1);
          break;
        }
        node = parent;
        parent = parent.parent;
      }
      // Climbing past the root without finding a next sibling means the walk is exhausted.
      if (parent == null) {
        return null;
      }
    }
    return null;
  }
  
  
  /**
   * An inner, non-static class, so the name builder can update the enclosing model's shared
   * nameCounts.
   */
  public abstract class Node {
    @Nullable public final GroupNode parent;
    @Nullable public final String description;
    @NotNull public final String presentableName;
    @NotNull public final String methodName;
    @NotNull public final String baseMethodName;
    @NotNull public final String id;

    public Node(@Nullable GroupNode parent, @NotNull Couple<String> descriptionAndPresentableName) {
      this.parent = parent;
      this.description = descriptionAndPresentableName.first;
      final StringBuilder sb = StringBuilderSpinAllocator.alloc();
      try {
        final String presentableName = descriptionAndPresentableName.second;
        this.presentableName = StringUtil.escapeStringCharacters(presentableName.length(), presentableName, null, false, sb).toString();
        // Cleared because buildTestNameAndID appends description words to the builder and expects
        // it to start empty.
        sb.setLength(0);
        final Pair<Couple<String>, String> pair = buildTestNameAndID(sb, parent);
        baseMethodName = pair.first.first;
        // Children use baseMethodName as their prefix, so a parent's duplicate suffix is not
        // carried into its children's names.
        methodName = baseMethodName + pair.first.second;
        id = pair.second;
      }
      finally {
        StringBuilderSpinAllocator.dispose(sb);
      }
    }

    @NotNull
    protected Pair<Couple<String>, String> buildTestNameAndID(@NotNull StringBuilder sb, @Nullable GroupNode parent) {
      if (parent == null) {
        final Pair<Couple<String>, String> pair = Pair.create(Couple.of("", ""), "");
        assert pair != null;
        return pair;
      }
      String methodName = "";
      if (description != null) {
        // Words are capitalized and joined, commas become underscores, and then everything except
        // letters, digits and underscores is removed. For example, "adds, then sums" becomes
        // Adds_ThenSums.
        for (String word : StringUtil.split(description, " ")) {
          sb.append(StringUtil.capitalize(word));
        }
        methodName = sb.toString();
        methodName = methodName.replace(",", "_");
        methodName = methodName.replaceAll("[^a-zA-Z0-9_]*", "");
      }

      // This is false for direct children of the root, because the root's base is empty. Those
      // children get neither a prefix nor a duplicate suffix, so only their IDs tell repeats
      // apart.
      boolean parentExists = !StringUtil.isEmptyOrSpaces(parent.baseMethodName);
      if (parentExists) {
        sb.setLength(0);
        methodName = sb.append(parent.baseMethodName) .append("_").append(methodName).toString();
      }
      // The trove map returns 0 for a missing key, so the first occurrence gets count 0 and ID
      // suffix 0.
      int nameCount = nameCounts.get(methodName);
      nameCounts.put(methodName, nameCount + 1);
      String suffix = "";
      String id = methodName + nameCount;

      if (parentExists) {
        if (nameCount > 0) {
          sb.setLength(0);
          // A node without a description yields a name ending in "_", such as MySpec_, so the
          // suffix adds no second underscore.
          if (!methodName.endsWith("_")) {
            sb.append("_");
          }
          suffix = sb.append(nameCount+1).toString();
        }
        sb.setLength(0);
        id = sb.append(parent.id).append("_").append(id).toString();
      }
      final Pair<Couple<String>, String> pair = Pair.create(Couple.of(methodName, suffix), id);
      assert pair != null;
      return pair;
    }
    @NotNull
    public List<GroupNode> getOpeningGroups() {
      final List<GroupNode> res = collectGroups(true);
      assert res != null;
      return res;
    }

    @NotNull
    public List<GroupNode> getClosingGroups() {
      final List<GroupNode> res = collectGroups(false);
      assert res != null;
      return res;
    }

    /**
     * Walks up through ancestors below the root while this node is the first child (opening) or
     * the last child (closing) of its parent. For the first test in a context that is the first
     * child of a describe, opening gives [describe, context], outermost first. Closing is returned
     * innermost first.
     */
    private List<GroupNode> collectGroups(boolean top) {
      final List<GroupNode> groups = new SmartList<GroupNode>();
      Node node = this;
      GroupNode parent;
      while ((parent = node.parent) != null && parent.parent != null) {
        List<Node> children = parent.children;
        final int i = children.indexOf(node);
        if (top ? i > 0 : i < children.size() - 1) {
          break;
        }
        groups.add(parent);
        node = parent;
      }
      return top ? ContainerUtil.reverse(groups) : groups;
    }
  }
  
  public class TestNode extends Node {
    public TestNode(@Nullable GroupNode parent, @NotNull Couple<String> descriptionAndPresentableName) {
      super(parent, descriptionAndPresentableName);
    }
  }

  public class GroupNode extends Node {
    private final List<Node> children = new SmartList<Node>();

    public GroupNode(@Nullable GroupNode parent, @NotNull Couple<String> descriptionAndPresentableName) {
      super(parent, descriptionAndPresentableName);
    }

    public List<Node> getChildren() {
      return Collections.unmodifiableList(children);
    }
    
    void addChild(@NotNull Node child) {
      children.add(child);
    }

    /**
     * Counts only test children without a description, so unnamed groups do not affect the
     * numbering of default names.
     */
    int getUnnamedSpecsCount() {
      int count = 0;
      for (Node node : children) {
        if (node instanceof TestNode) {
          if (node.description == null) {
            count++;
          }
        }
      }
      return count;
    }
  }

  /**
   * Carries the matched call out of the recursive visitor. It is used as control flow, not as an
   * error.
   */
  static class FoundException extends RuntimeException {
    @NotNull PsiElement found;

    FoundException(@NotNull OCCallExpression found) {
      super();
      this.found = found;
    }
  }
}
