/*
 * Specifier queries and edits for the attributes node. getDeclarationSpecifiers builds an EnumSet
 * from the specifier children and caches it until subtreeChanged clears it, and the static,
 * optional and hasDeclarationSpecifier checks read that set. Edits either remove one specifier
 * child together with a neighbouring space, or rewrite the whole list in sorted order and keep the
 * children that already match. The whitespace helpers move the space after this node inside it and
 * back out again, so the surrounding layout survives.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.CheckUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.SwiftCodeGenerationUtils;
import com.jetbrains.swift.psi.SwiftAttribute;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftAttributesImpl extends SwiftPsiElementImpl implements SwiftAttributes
{
	public SwiftAttributesImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@Override
	public boolean isStatic()
	{
		// Either the STATIC or the CLASS specifier makes the declaration count as static.
		return hasDeclarationSpecifier(SwiftDeclarationSpecifiers.STATIC) || hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CLASS);
	}

	@Override
	public boolean isOptional()
	{
		return hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL);
	}

	@Override
	public boolean hasAttribute(@NotNull String attribute)
	{
		// Exact name match; false when there are no attributes.
		return getAttributeList().stream().anyMatch(psiAttribute -> attribute.equals(psiAttribute.getName()));
	}

	@Override
	public void subtreeChanged()
	{
		super.subtreeChanged();
		// Clearing the cache makes the next getDeclarationSpecifiers call rebuild the set from the
		// changed children.
		mySpecifiers = null;
	}

	// cached specifier set, reset whenever the subtree changes
	private volatile EnumSet<SwiftDeclarationSpecifiers> mySpecifiers;

	@Override
	public EnumSet<SwiftDeclarationSpecifiers> getDeclarationSpecifiers()
	{
		// The volatile field is read once, so a concurrent reset cannot change the value between
		// the null check and the return.
		EnumSet<SwiftDeclarationSpecifiers> cached = mySpecifiers;
		if(cached != null) return cached;

		// Duplicate specifiers collapse into one entry. With no specifier children the result is
		// an empty set, and that empty set is cached too.
		EnumSet<SwiftDeclarationSpecifiers> result = EnumSet.noneOf(SwiftDeclarationSpecifiers.class);
		for(SwiftDeclarationSpecifier specifier: getDeclarationSpecifierList())
		{
			result.add(specifier.getDeclarationSpecifier());
		}

		mySpecifiers = result;
		return result;
	}

	@Override
	public boolean hasDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier)
	{
		return getDeclarationSpecifiers().contains(specifier);
	}

	@Override
	public void addDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier)
	{
		// Clone first, because getDeclarationSpecifiers returns the shared cached instance.
		EnumSet<SwiftDeclarationSpecifiers> specifiers = getDeclarationSpecifiers().clone();
		SwiftCodeGenerationUtils.update(specifiers, specifier);

		setDeclarationSpecifiers(specifiers);
	}

	@Override
	public void removeDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier)
	{
		List<SwiftDeclarationSpecifier> specNodes = getDeclarationSpecifierList();
		// Only the first matching child is removed; if nothing matches, the method does nothing.
		SwiftDeclarationSpecifier node = ContainerUtil.find(specNodes, it -> it.getDeclarationSpecifier() == specifier);
		if(node != null)
		{
			ASTNode nodeToRemove = node.getNode();
			// If this was the only specifier, the group's whitespace is tidied through
			// updateWhitespaceAfter.
			if(specNodes.size() == 1)
			{
				getNode().removeChild(nodeToRemove);
				updateWhitespaceAfter();
			}
			else
			{
				// Take the space after the first specifier, otherwise the space before it.
				// Example: removing B from "A B C" removes the space before B and leaves "A C".
				ASTNode whitespace = node == specNodes.get(0) ? nodeToRemove.getTreeNext() : nodeToRemove.getTreePrev();
				if(isWhitespace(whitespace))
				{
					getNode().removeChild(whitespace);
				}
				getNode().removeChild(nodeToRemove);
			}
		}
	}

	@Override
	public void setDeclarationSpecifiers(@NotNull Collection<SwiftDeclarationSpecifiers> specifiers)
	{
		CheckUtil.checkWritable(this);

		SwiftPsiElementFactory fact = SwiftPsiElementFactory.getInstance(this);

		SwiftDeclarationSpecifier toStartFrom = findChildByClass(SwiftDeclarationSpecifier.class);
		// If there are children but no specifier yet, the whitespace after this node is first
		// pulled inside.
		if(toStartFrom == null && getFirstChild() != null)
		{
			stealTrailingWhitespace();
		}
		for(SwiftDeclarationSpecifiers spec: SwiftCodeGenerationUtils.sorted(specifiers))
		{
			// Existing specifiers are walked in step with the sorted target. For existing A C and
			// target A B C: A is kept, B is inserted before C, C is kept, and the cursor ends at
			// null.
			if(toStartFrom != null && toStartFrom.getDeclarationSpecifier() == spec)
			{
				toStartFrom = PsiTreeUtil.getNextSiblingOfType(toStartFrom, SwiftDeclarationSpecifier.class);
			}
			else
			{
				addBefore(fact.createDeclarationSpecifier(spec), toStartFrom);
			}
		}
		if(toStartFrom != null)
		{
			// The cursor's child and everything after it failed to match the target, so they are
			// removed, and then the whitespace is adjusted.
			getNode().removeRange(toStartFrom.getNode(), null);
			updateWhitespaceAfter();
		}
	}

	// moves the whitespace following this element inside it
	private void stealTrailingWhitespace()
	{
		ASTNode node = getNode();
		ASTNode parent = node.getTreeParent();
		if(parent != null)
		{
			ASTNode after = node.getTreeNext();
			if(isWhitespace(after))
			{
				parent.removeChild(after);
				node.addChild(after);
			}
		}
	}

	// moves trailing inner whitespace back out after this element, or drops the following whitespace when empty
	private void updateWhitespaceAfter()
	{
		ASTNode node = getNode();
		ASTNode parent = node.getTreeParent();
		if(parent != null)
		{
			ASTNode next = node.getTreeNext();
			ASTNode last = node.getLastChildNode();
			if(isWhitespace(last))
			{
				if(isWhitespace(next))
				{
					// The inner space takes the outer one's place, so only one separator remains.
					parent.replaceChild(next, last);
				}
				else
				{
					node.removeChild(last);
					// Inserted before next, or appended to the parent when next is null.
					parent.addChild(last, next);
				}
			}
			else if(last == null && isWhitespace(next))
			{
				parent.removeChild(next);
			}
		}
	}

	private static boolean isWhitespace(ASTNode node)
	{
		// Takes null: PsiUtilCore gives a null element type for a null node, so a missing
		// neighbour counts as not whitespace.
		return PsiUtilCore.getElementType(node) == TokenType.WHITE_SPACE;
	}
}
