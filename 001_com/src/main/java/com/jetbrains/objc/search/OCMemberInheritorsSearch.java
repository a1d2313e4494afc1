/*
 * Finds Objective-C member symbols that share a selector name with a receiver class and are
 * declared in its subclasses, its superclasses, or both. Callers build a SearchParameters with one
 * of the getParameters overloads, adjust its flags with the setters, and pass it to search. search
 * runs the singleton factory, which has exactly one registered DefaultExecutor. The executor takes
 * symbols from one of two sources: every project symbol with the selector name, or the members of
 * the receiver's resolved type. It filters each symbol against the parameters before passing it to
 * the consumer. When an ordering flag is set, results go through an OrderedProcessor, which is
 * finished once the source is exhausted.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.OCGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.types.OCObjectType;
import com.jetbrains.cidr.lang.types.OCObjectTypeContext;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.util.OCCommonProcessors;

import org.jetbrains.annotations.NotNull;

public class OCMemberInheritorsSearch<T extends OCMemberSymbol> extends QueryFactory<T, OCMemberInheritorsSearch.SearchParameters> {
  /**
   * Shared factory instance; the static block below registers DefaultExecutor on it during class
   * initialisation, before search can create any query.
   */
  public static final OCMemberInheritorsSearch INSTANCE = new OCMemberInheritorsSearch();

  static {
    INSTANCE.registerExecutor(new DefaultExecutor());
  }
  
  /**
   * Mutable settings read by DefaultExecutor and created only by the getParameters factories,
   * since both constructors are private. The defaults turn on inheritors and interface/protocol
   * responders, and turn off ancestors, self implementation, both orderings and id matching.
   */
  public static class SearchParameters<T extends OCMemberSymbol> {
    private GlobalSearchScope scope;
    private Project project;
    private String selectorName;
    private OCObjectTypeContext.StaticMode staticMode;
    private OCClassSymbol receiverClass;
    private boolean includeInterfaceAndProtocolResponders = true;
    private boolean includeSelfImplementation = false;
    private boolean interfacesThenImplementations = false;
    private boolean implementationsThenInterfaces = false;
    private boolean includeFromID = false;
    /**
     * processQuery combines inheritors and ancestors: with both off nothing matches, and with
     * ancestors alone the symbols come from the receiver type's members instead of the whole
     * project.
     */
    private boolean inheritors = true;
    private boolean ancestors = false;
    private Class<? extends T> memberClass;

    public Project getProject() {
      return project;
    }

    public GlobalSearchScope getScope() {
      return scope;
    }

    public boolean isIncludeInterfaceAndProtocolResponders() {
      return includeInterfaceAndProtocolResponders;
    }

    public boolean isIncludeSelfImplementation() {
      return includeSelfImplementation;
    }

    public boolean isImplementationsThenInterfaces() {
      return implementationsThenInterfaces;
    }

    public boolean isInterfacesThenImplementations() {
      return interfacesThenImplementations;
    }

    public boolean isIncludeFromID() {
      return includeFromID;
    }

    public boolean isAncestors() {
      return ancestors;
    }

    public boolean isInheritors() {
      return inheritors;
    }

    public String getSelectorName() {
      return selectorName;
    }

    public OCClassSymbol getReceiverClass() {
      return receiverClass;
    }

    public void setAncestors(boolean ancestors) {
      this.ancestors = ancestors;
    }

    public void setImplementationsThenInterfaces(boolean implementationsThenInterfaces) {
      this.implementationsThenInterfaces = implementationsThenInterfaces;
    }

    public void setIncludeInterfaceAndProtocolResponders(boolean includeInterfaceAndProtocolResponders) {
      this.includeInterfaceAndProtocolResponders = includeInterfaceAndProtocolResponders;
    }

    public void setIncludeSelfImplementation(boolean includeSelfImplementation) {
      this.includeSelfImplementation = includeSelfImplementation;
    }

    public void setInheritors(boolean inheritors) {
      this.inheritors = inheritors;
    }

    public void setInterfacesThenImplementations(boolean interfacesThenImplementations) {
      this.interfacesThenImplementations = interfacesThenImplementations;
    }

    public void setIncludeFromID(boolean includeFromID) {
      this.includeFromID = includeFromID;
    }

    public Class<? extends OCMemberSymbol> getMemberClass() {
      return memberClass;
    }

    public OCObjectTypeContext.StaticMode getStaticMode() {
      return staticMode;
    }

    private SearchParameters(Project project,
                             GlobalSearchScope scope,
                             String selectorName,
                             OCClassSymbol receiverClass,
                             Class<? extends T> memberClass,
                             OCObjectTypeContext.StaticMode staticMode) {
      this.project = project;
      this.scope = scope;
      this.selectorName = selectorName;
      this.receiverClass = receiverClass;
      this.memberClass = memberClass;
      this.staticMode = staticMode;
    }

    /**
     * Leaves every field at its default, so selectorName, memberClass and staticMode are null;
     * search turns such parameters into an empty query.
     */
    private SearchParameters() {
    }
  }
  
  /**
   * The member's name becomes the selector, its parent the receiver class, and its runtime class
   * the member class, so the executor's isAssignableFrom filter admits only that class and its
   * subclasses. A method symbol gets STATIC or INSTANCE from isStatic, and any other member gets
   * NO_MATTER. A null symbol yields the empty parameters that search turns into an empty query.
   */
  public static <T extends OCMemberSymbol> SearchParameters<T> getParameters(T symbol) {
    SearchParameters<T> parameters = new SearchParameters<T>();
    if (symbol == null) {
      return parameters;
    }
    Project project = symbol.getProject();
    return new SearchParameters<T>(project, OCSearchScope.allSearchScope(project),
                                 symbol.getName(), symbol.getParent(), (Class<? extends T>) symbol.getClass(), 
                                 symbol instanceof OCMethodSymbol ? 
                                 (((OCMethodSymbol)symbol).isStatic() ? 
                                  OCObjectTypeContext.StaticMode.STATIC : OCObjectTypeContext.StaticMode.INSTANCE)
                                 : OCObjectTypeContext.StaticMode.NO_MATTER);
  }
  
  /**
   * The receiver class symbol is read inside a read action, the member class is fixed to
   * OCMethodSymbol, and isInstanceMethod selects INSTANCE or STATIC.
   */
  public static SearchParameters<OCMethodSymbol> getParameters(final OCMethod method) {
    Project project = method.getProject();
    return new SearchParameters<OCMethodSymbol>(project, OCSearchScope.allSearchScope(project), method.getSelector(), 
                                                ApplicationManager.getApplication().runReadAction(new Computable<OCClassSymbol>() {
      @Override
      public OCClassSymbol compute() {
        return method.getContainingClass().getSymbol();
      }
    }), OCMethodSymbol.class, 
                                                method.isInstanceMethod() ? OCObjectTypeContext.StaticMode.INSTANCE
                                                                          : OCObjectTypeContext.StaticMode.STATIC);
  }
  
  public static <T extends OCMemberSymbol> SearchParameters<T> getParameters(String selectorName,
                                                                             OCClassSymbol receiverClass,
                                                                             Project project,
                                                                             Class<? extends T> memberClass,
                                                                             OCObjectTypeContext.StaticMode staticMode) {
    return new SearchParameters<T>(project, OCSearchScope.allSearchScope(project),
                                 selectorName, receiverClass, memberClass, staticMode);
  }
  
  /**
   * A null selector returns an EmptyQuery without running any executor.
   */
  public static <T extends OCMemberSymbol> Query<T> search(SearchParameters<T> parameters) {
    if (parameters.getSelectorName() == null) {
      return new EmptyQuery<T>();
    }
    return INSTANCE.createQuery(parameters);
  }

  private OCMemberInheritorsSearch() {
  }
  
  private static class DefaultExecutor extends QueryExecutorBase<OCMemberSymbol, OCMemberInheritorsSearch.SearchParameters> {
    @Override
    public void processQuery(@NotNull final SearchParameters parameters, @NotNull Processor<? super OCMemberSymbol> consumer) {
      final GlobalSearchScope scope = parameters.getScope();
      Processor<? super OCMemberSymbol> finalConsumer = consumer;
      // Because of the else-if, interfacesThenImplementations wins when both ordering flags are
      // set. Its first condition marks members whose parent kind is anything but IMPLEMENTATION.
      if (parameters.isInterfacesThenImplementations()) {
        finalConsumer = new OCCommonProcessors.OrderedProcessor<OCMemberSymbol>(consumer, true, new Condition<OCMemberSymbol>() {
          @Override
          public boolean value(OCMemberSymbol symbol) {
            return symbol.getParent().getKind() != OCSymbolKind.IMPLEMENTATION;
          }
        }, Conditions.<OCMemberSymbol>alwaysTrue());
        
      } else if (parameters.isImplementationsThenInterfaces()) {
        // Same wrapper with the condition inverted, so members of implementations form the first
        // group.
        finalConsumer = new OCCommonProcessors.OrderedProcessor<OCMemberSymbol>(consumer, true, new Condition<OCMemberSymbol>() {
          @Override
          public boolean value(OCMemberSymbol symbol) {
            return symbol.getParent().getKind() == OCSymbolKind.IMPLEMENTATION;
          }
        }, Conditions.<OCMemberSymbol>alwaysTrue());
      }
      
      // Effectively final copy that the anonymous processor below can capture.
      final Processor<? super OCMemberSymbol> consumerFinal = finalConsumer;
      Processor<OCSymbol> symbolProcessor = new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol symbol) {
          // checkCanceled throws when the search has been cancelled, so cancellation takes effect
          // between symbols.
          ProgressManager.checkCanceled();
          
          // Rejected symbols return true, so filtering never ends the traversal. Because the test
          // is isAssignableFrom, subclasses of memberClass also pass.
          if (!parameters.getMemberClass().isAssignableFrom(symbol.getClass()) ||
              !scope.accept(symbol.getContainingFile())) {
            return true;
          }
          
          // Only method symbols are checked for staticness; other members skip this test.
          if (symbol instanceof OCMethodSymbol && !parameters.getStaticMode().fitsStaticness((OCMethodSymbol)symbol)) {
            return true;
          }
          
          // The cast holds because memberClass is a subtype of OCMemberSymbol and the class check
          // above passed.
          OCMemberSymbol member = (OCMemberSymbol) symbol;
          OCClassSymbol parent = member.getParent();
          OCClassSymbol receiverClass = parameters.getReceiverClass();
          
          if (!parameters.isIncludeInterfaceAndProtocolResponders() && 
              (parent instanceof OCInterfaceSymbol || parent instanceof OCProtocolSymbol)) {
            return true;
          }
          
          // A null receiver accepts nothing. Unless includeSelfImplementation is set, members
          // whose parent isSameClass as the receiver are dropped.
          if (receiverClass == null || 
              (!parameters.isIncludeSelfImplementation() && parent.isSameClass(receiverClass))) {
            return true;
          }
          
          // Inheritor branch: the parent must be a subclass of the receiver and, unless
          // includeFromID is set, must not be named id. Ancestor branch: the receiver must be a
          // subclass of the parent only when inheritors is also on, and the id test applies to the
          // receiver's name. Example with default flags: receiver Foo and a member in Bar, a
          // subclass of Foo; isSubclass is true and Bar is not id, so the member is passed on.
          if ((parameters.isInheritors() && 
               parent.isSubclass(receiverClass) && 
               (parameters.isIncludeFromID() || !parent.getName().equals("id"))) ||
              (parameters.isAncestors() &&
               (!parameters.isInheritors() || receiverClass.isSubclass(parent)) &&
               (parameters.isIncludeFromID() || !receiverClass.getName().equals("id")))) {
            // Returns the consumer's answer, so a false from it ends the traversal.
            return consumerFinal.process(member);
          }
          return true;
        }
      };
      
      // When the receiver is null or does not resolve to an OCObjectType, nothing is processed at
      // all.
      if (parameters.isAncestors() && !parameters.isInheritors()) {
        OCClassSymbol receiverClass = parameters.getReceiverClass();
        OCType type = receiverClass != null ? receiverClass.getResolvedType(true) : null;
        if (type instanceof OCObjectType) {
          ((OCObjectType)type).processMembers(parameters.getSelectorName(), 
                                              parameters.getMemberClass(), 
                                              symbolProcessor);
        }
      } else {
        // Scope filtering for this project-wide source happens inside symbolProcessor through
        // scope.accept.
        OCGlobalProjectSymbolsCache.processTopLevelAndMemberSymbols(parameters.getProject(), 
                                                                    symbolProcessor, 
                                                                    parameters.getSelectorName());
      }
      // finish is called only after the chosen source has offered every symbol.
      if (consumerFinal instanceof OCCommonProcessors.OrderedProcessor<?>) {
        ((OCCommonProcessors.OrderedProcessor<?>)consumerFinal).finish();
      }
    }
  }
}
