/*
 * Builds a query over the symbols that override a Swift member. searchInner returns an empty query
 * for members that cannot be overridden and otherwise runs the single registered executor. The
 * executor first finds the containing type, using the base type for extensions and stopping for
 * protocol extensions. It then enumerates that type's inheritors with SwiftTypeInheritorsSearch,
 * and in each one it looks up matching members: Swift types by name and kind, Objective-C classes
 * by selector. Matches are streamed to the consumer, and a false from it stops the whole search.
 */
package com.jetbrains.swift.search.inheritor;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftOverrideUtil;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.ocswift.OCSwiftBuildingService;

import java.util.EnumSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Search for symbols that override {@code sourceSymbol}.
 */
public class SwiftMemberInheritorsSearch<T extends SwiftMemberSymbol> extends QueryFactory<OCSymbol, SwiftMemberInheritorsSearch.SearchParameters<T>> {

  /**
   * Shared factory; the static block below registers its only executor, so every query made
   * through searchInner runs DefaultExecutor.
   */
  private static final SwiftMemberInheritorsSearch<?> INSTANCE = new SwiftMemberInheritorsSearch<>() ;

  static {
    INSTANCE.registerExecutor(new DefaultExecutor<>());
  }

  /**
   * Immutable parameter bundle; the scope bounds the type-inheritor search, while the expected
   * kinds and the inheritance checker filter only Swift-side candidates, not Objective-C ones.
   */
  public static class SearchParameters<S extends SwiftMemberSymbol> {
    @NotNull private final S mySourceSymbol;
    @NotNull private final EnumSet<SwiftDeclarationKind> myExpectedKinds;
    @NotNull private final SearchScope myScope;
    @NotNull private final Project myProject;
    @NotNull private final Condition<SwiftSymbol> myInheritanceChecker;

    public SearchParameters(@NotNull S sourceSymbol,
                            @NotNull EnumSet<SwiftDeclarationKind> expectedKinds,
                            @NotNull SearchScope scope,
                            @NotNull Project project,
                            @NotNull Condition<SwiftSymbol> inheritanceChecker) {
      mySourceSymbol = sourceSymbol;
      myExpectedKinds = expectedKinds;
      myScope = scope;
      myProject = project;
      myInheritanceChecker = inheritanceChecker;
    }

    @NotNull
    public S getSourceSymbol() {
      return mySourceSymbol;
    }

    @NotNull
    public EnumSet<SwiftDeclarationKind> getExpectedKinds() {
      return myExpectedKinds;
    }

    @NotNull
    public SearchScope getScope() {
      return myScope;
    }

    @NotNull
    public Project getProject() {
      return myProject;
    }

    @NotNull
    public Condition<SwiftSymbol> getInheritanceChecker() {
      return myInheritanceChecker;
    }

  }

  protected static <T extends SwiftMemberSymbol> Query<OCSymbol> searchInner(SearchParameters<T> searchParameters) {
    if (!SwiftOverrideUtil.canBeOverridden(searchParameters.getSourceSymbol())) {
      return EmptyQuery.getEmptyQuery();
    }
    // The raw cast is needed because INSTANCE is declared with a wildcard type argument.
    return INSTANCE.createQuery((SearchParameters)searchParameters);
  }

  protected SwiftMemberInheritorsSearch() {
  }

  private static class DefaultExecutor<S extends SwiftMemberSymbol> extends QueryExecutorBase<OCSymbol, SearchParameters<S>> {

    @Override
    public void processQuery(@NotNull SearchParameters<S> p, @NotNull Processor<? super OCSymbol> consumer) {
      final S sourceSymbol = p.getSourceSymbol();
      SwiftTypeSymbol sourceTypeSymbol = sourceSymbol.getContainingTypeSymbol();
      // A member declared in an extension is searched against the extended type; a member of a
      // protocol extension yields no results at all.
      if (sourceTypeSymbol instanceof SwiftExtensionSymbol) {
        var baseType = ((SwiftExtensionSymbol)sourceTypeSymbol).resolveBaseTypeSymbol();
        if (baseType instanceof SwiftProtocolSymbol) {
          return;
        }
        sourceTypeSymbol = baseType;
      }
      // Covers both a member with no containing type and an extension whose base type did not
      // resolve.
      if (sourceTypeSymbol == null) {
        return;
      }

      final boolean isStatic = sourceSymbol.isStatic();
      // True only for protocols, and passed to the type-inheritor search as its directExtensions
      // argument.
      final boolean directExtensions = sourceTypeSymbol instanceof SwiftProtocolSymbol;

      Project project = p.getProject();
      SwiftTypeInheritorsSearch.SearchParameters parameters =
        SwiftTypeInheritorsSearch.getParameters(sourceTypeSymbol, p.getScope(), project, true, true, directExtensions, true);

      // Inheritors are handled as they arrive; a false from processInheritor ends the iteration,
      // which happens only when the consumer asks to stop.
      SwiftTypeInheritorsSearch
        .search(parameters)
        .forEach((Processor<OCSymbol>)(typeInheritor) -> processInheritor(p, consumer, sourceSymbol, isStatic, project, typeInheritor));
    }

    private boolean processInheritor(@NotNull SearchParameters<S> p,
                                     @NotNull Processor<? super OCSymbol> consumer,
                                     @NotNull SwiftMemberSymbol sourceSymbol,
                                     boolean isStatic,
                                     @NotNull Project project,
                                     @NotNull OCSymbol typeInheritor) {
      if (typeInheritor instanceof SwiftTypeSymbol) {
        return processSwiftInheritors(p, consumer, sourceSymbol, isStatic, project, (SwiftTypeSymbol)typeInheritor);
      }

      // Objective-C subclasses are matched by selector instead of by Swift name; any other symbol
      // kind is skipped, and true keeps the search going.
      if (typeInheritor instanceof OCClassSymbol) {
        return processOCInheritors(p, (OCClassSymbol)typeInheritor, consumer);
      }
      return true;
    }

    private boolean processSwiftInheritors(@NotNull SearchParameters<S> p,
                                           @NotNull Processor<? super OCSymbol> consumer,
                                           @NotNull SwiftMemberSymbol sourceSymbol,
                                           boolean isStatic,
                                           @NotNull Project project,
                                           @NotNull SwiftTypeSymbol typeInheritor) {
      // The processor visits members that carry the source's name and one of the expected kinds,
      // and the callback below filters them further.
      SwiftSymbolProcessor processor = SwiftSymbolProcessor.create(
        sourceSymbol.getName(),
        SwiftPlace.of(project),
        p.getExpectedKinds(),
        symbol -> {
          // The cast relies on the expected kinds yielding only member symbols.
          final SwiftTypeSymbol containingTypeSymbol = ((SwiftMemberSymbol)symbol).getContainingTypeSymbol();
          // A candidate is reported only if it has a containing type, the same static-ness as the
          // source, access to the source from that type, and the caller's checker accepts it;
          // rejected ones return true so the lookup continues.
          if (containingTypeSymbol != null &&
              ((SwiftMemberSymbol)symbol).isStatic() == isStatic &&
              SwiftAccessControlUtils.isAccessibleFrom(sourceSymbol, containingTypeSymbol, project) &&
              p.getInheritanceChecker().value(symbol)) {
            return consumer.process(symbol);
          }
          return true;
        }
      );
      return typeInheritor.processMembers(processor, ResolveState.initial());
    }

    private boolean processOCInheritors(@NotNull SearchParameters<S> parameters,
                                        @NotNull OCClassSymbol inheritor,
                                        @NotNull Processor<? super OCSymbol> consumer) {
      final S sourceSymbol = parameters.getSourceSymbol();
      Project project = parameters.getProject();
      Processor<OCMemberSymbol> processor = symbol -> {
        // A member must sit on the same class or instance side as the source and must be a method,
        // or a property only when the source is a Swift variable, so Objective-C properties never
        // match Swift functions.
        if (SwiftResolveUtil.isClassOrStatic(sourceSymbol) == symbol.isStatic() &&
            (symbol instanceof OCMethodSymbol || (symbol instanceof OCPropertySymbol && sourceSymbol instanceof SwiftVariableSymbol))) {
          return consumer.process(symbol);
        }
        return true;
      };
      // First pass: members under the source's Objective-C name; a false here means the consumer
      // asked to stop.
      if (!inheritor.processMembers(sourceSymbol.getObjcName(project), OCMemberSymbol.class, processor)) {
        return false;
      }

      // setter
      if (sourceSymbol instanceof SwiftModifierOwnerSymbol &&
          ((SwiftModifierOwnerSymbol)sourceSymbol).getModifiers().hasModifier(SwiftModifierInfo.Modifier.SET)) {
        // For a member with a set modifier, the Objective-C setter selector is searched too, with
        // the same side and kind rules.
        List<String> setterParts =
          OCSwiftBuildingService.getInstance().getModifierObjcName((SwiftModifierOwnerSymbol)sourceSymbol, project,
                                                                   SwiftModifierInfo.Modifier.SET);
        if (!setterParts.isEmpty()) {
          // Each part ends with a colon, so [setValue] becomes setValue: and [a, b] becomes a:b:.
          String setterName = CollectionsKt.joinToString(setterParts, ":", "", ":", -1, "", null);
          if (!inheritor.processMembers(setterName, OCMethodSymbol.class, processor)) {
            return false;
          }
        }
      }
      // Reaching here means the consumer never asked to stop.
      return true;
    }
  }
}
