package com.jetbrains.swift.psi.impl.types.substitution;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubstitutionCache;
import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftNotForSubstitution;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Infers bindings for the generic symbols accepted by myTargetVariableCondition by matching a
 * parameter type against an argument type. A null result means the two types do not match.
 * Otherwise it returns the substitutor, extended with any new bindings.
 */
public class SwiftSubstitutorInferenceHelper implements SwiftTypeChecker<SwiftSubstitutor>
{
	private final boolean myCovariant;
	@Nullable
	private final PsiElement myContext;
	private final @NotNull Condition<SwiftGenericSymbol> myTargetVariableCondition;

	/**
	 * Creates an instance of helper that helps to find substitutor for
	 * generic variables under @targetVariableCondition that
	 * in covariant or contravariant position of a type
	 *
	 * @param targetVariableCondition -- condition for for generic variables
	 *                                we want to substitute
	 * @param covariant               -- whether we are in covariant position of something like while
	 *                                first type is subtype of second
	 */
	public SwiftSubstitutorInferenceHelper(@Nullable PsiElement context, boolean covariant, @NotNull
			Condition<SwiftGenericSymbol> targetVariableCondition)
	{
		myContext = context;
		myCovariant = covariant;
		myTargetVariableCondition = targetVariableCondition;
	}

	/**
	 * The branches are tried in order, and each one returns early. Only those that fall through
	 * reach the plain assignability check at the end, which adds no bindings.
	 */
	@Override
	public @Nullable SwiftSubstitutor check(@NotNull SwiftType param, @NotNull SwiftType arg, @NotNull SwiftSubstitutor
			partial)
	{
		// An unknown argument yields no information and is accepted without new bindings.
		if(arg == SwiftType.UNKNOWN)
			return partial;

		// Both types are resolved first so that the instanceof dispatch below sees the underlying
		// type kinds.
		param = param.resolveType();
		arg = arg.resolveType();

		if(param instanceof SwiftProtocolCompositionType && ((SwiftProtocolCompositionType) param).getProtocols()
				.isEmpty())
		{
			//protocol having no restrictions cannot be used as an argument
			//type of function, so we can safely extract no substitution
			//information from it
			return partial;
		}
		else if(param instanceof SwiftImplicitlyUnwrappedType)
			return processImplicitlyUnwrappedType((SwiftImplicitlyUnwrappedType) param, arg, partial);
		else if(param instanceof SwiftOptionalType)
			return processOptionalType((SwiftOptionalType) param, arg, partial);
		else if(param instanceof SwiftClassType)
			return processClassType((SwiftClassType) param, arg, partial);
		else if(param instanceof SwiftTupleType)
		{
			if(param == SwiftType.VOID)
				return processVoid(arg, partial);
			else
			{
				// A non-tuple argument is wrapped as a one-element tuple, so that a parameter such
				// as (T) can map an Int argument as (Int).
				if(! (arg instanceof SwiftTupleType))
					arg = SwiftTupleTypeImpl.buildTupleType(Collections.singletonList(arg));
				return processTupleType((SwiftTupleType) param, (SwiftTupleType) arg, partial);
			}

		}
		else if(param instanceof SwiftFunctionType)
		{
			// Autoclosures cannot have type parameters explicitly, therefore we must match
			// them against any possible argument
			if(((SwiftFunctionType) param).isSwift2Autoclosure() || ((SwiftFunctionType) param).isAutoclosure())
			{
				// The autoclosure image is first matched directly against the argument. If that
				// fails, matching falls through to the function-type rule, which applies only when
				// the argument is also a function type.
				SwiftSubstitutor result = check(((SwiftFunctionType) param).getImage(), arg,
						partial);
				if(result != null)
					return result;
			}
			if(arg instanceof SwiftFunctionType)
				return processFunctionType((SwiftFunctionType) param, (SwiftFunctionType) arg, partial);
		}
		else if(param instanceof SwiftInoutType && arg instanceof SwiftInoutType)
		{
			return check(((SwiftInoutType) param).getComponent(), ((SwiftInoutType) arg).getComponent(), partial);
		}
		// TODO check protocol restrictions
		else if(param instanceof SwiftProtocolCompositionType)
			return partial;
		else if(param instanceof SwiftMetaType)
			return processMetaType((SwiftMetaType) param, arg, partial);

		if(myCovariant)
		{
			if(param.isAssignableFrom(arg, myContext))
				return partial;
		}
		else if(arg.isAssignableFrom(param, myContext))
			return partial;
		return null;
	}

	private @Nullable SwiftSubstitutor processVoid(@NotNull SwiftType arg, @NotNull SwiftSubstitutor partial)
	{
		final SwiftType resolvedArg = arg.resolveType();
		if(resolvedArg == SwiftType.VOID)
			return partial;
		// A non-void argument can still match Void only when it is a soft type that passes the
		// assignability check.
		if(arg instanceof SwiftSoftType)
		{
			final boolean assignable = myCovariant? SwiftType.VOID.isAssignableFrom(arg, myContext): arg.isAssignableFrom
					(SwiftType.VOID, myContext);
			if(assignable)
			{
				return partial;
			}
		}
		return null;
	}

	private @Nullable SwiftSubstitutor processFunctionType(@NotNull SwiftFunctionType param, @NotNull SwiftFunctionType
			arg, @NotNull SwiftSubstitutor partialSubstitutor)
	{
		final SwiftType paramImage = param.getImage();
		final SwiftType argImage = arg.getImage();
		final SwiftFunctionDomainType paramDomain = param.getDomain();
		final SwiftFunctionDomainType argDomain = arg.getDomain();
		// Function domains are matched with the variance flipped, because parameters sit in
		// contravariant position. The image keeps this helper's variance.
		final SwiftSubstitutorInferenceHelper checker = new SwiftSubstitutorInferenceHelper(myContext, ! myCovariant,
				myTargetVariableCondition);
		final SwiftCallArgumentMap<SwiftSubstitutor> map = paramDomain.mapFunctionDomain(argDomain, checker,
				partialSubstitutor);
		if(map == null)
			return null;

		SwiftSubstitutor result = map.getState();
		// The image is checked with the bindings already gathered from the domain, so a conflict
		// between domain and result fails here.
		result = check(paramImage, argImage, result);
		return result;
	}

	private @Nullable SwiftSubstitutor processOptionalType(@NotNull SwiftOptionalType param, @NotNull SwiftType arg,
			@NotNull SwiftSubstitutor partial)
	{
		SwiftType component = param.getComponent();
		// Two optionals are compared by their components, and nil matches without binding
		// anything. Any other argument is matched against the component, so T? against Int binds T
		// to Int.
		if(arg instanceof SwiftOptionalType)
			return check(component, ((SwiftOptionalType) arg).getComponent(), partial);
		else if(arg == SwiftType.NIL)
			return partial;
		else
			return check(component, arg, partial);
	}

	private @Nullable SwiftSubstitutor processMetaType(@NotNull SwiftMetaType param, @NotNull SwiftType arg,
			@NotNull SwiftSubstitutor partial)
	{
		SwiftType component = param.getComponent();
		// Metatypes match only when both are protocol metatypes or neither is.
		if(arg instanceof SwiftMetaType && param.isProtocol() == ((SwiftMetaType) arg).isProtocol())
			return check(component, ((SwiftMetaType) arg).getComponent(), partial);
		return null;
	}

	private @Nullable SwiftSubstitutor processImplicitlyUnwrappedType(@NotNull SwiftImplicitlyUnwrappedType param,
			@NotNull SwiftType arg, @NotNull SwiftSubstitutor partial)
	{
		SwiftType component = param.getComponent();
		if(arg instanceof SwiftOptionalType)
		{
			return check(component, ((SwiftOptionalType) arg).getComponent(), partial);
		}
		else if(arg == SwiftType.NIL)
		{
			return partial;
		}
		else
		{
			return check(component, arg, partial);
		}

	}

	private @Nullable SwiftSubstitutor processTupleType(@NotNull SwiftTupleType params, @NotNull SwiftTupleType arg,
			@NotNull SwiftSubstitutor partial)
	{
		final SwiftSubstitutorInferenceHelper checker = new SwiftSubstitutorInferenceHelper(myContext, myCovariant,
				myTargetVariableCondition);
		// Every tuple element is mapped, including the first.
		final boolean ignoreFirstParameter = false;
		SwiftCallArgumentMap<SwiftSubstitutor> map = params.mapTupleArguments(arg, myContext, checker, partial,
				ignoreFirstParameter);
		return map != null? map.getState(): null;
	}

	private @Nullable SwiftSubstitutor processClassType(@NotNull SwiftClassType param, @NotNull SwiftType arg,
			@NotNull SwiftSubstitutor partial)
	{
		//substitute if generic symbol
		SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = param.advancedResolve();

		SwiftTypeSymbol paramSymbol = symbolResult.getSymbol();

		if(paramSymbol == null)
			return null;

		if(paramSymbol instanceof SwiftGenericSymbol && myTargetVariableCondition.value(((SwiftGenericSymbol)
				paramSymbol)))
			return substituteGeneric((SwiftGenericSymbol) paramSymbol, arg, partial);

		// Generic symbols that are not targets, non-class arguments and soft arguments bind
		// nothing. They pass only by assignability in the current direction.
		if((paramSymbol instanceof SwiftGenericSymbol && ! myTargetVariableCondition.value(((SwiftGenericSymbol)
				paramSymbol))) || (! (arg instanceof SwiftClassType) || arg instanceof SwiftSoftType))
		{
			//even if we cannot substitute, arguments can still be unknown
			//in such case, suppose generic parameters to be satisfied
			final boolean assignable = myCovariant ? param.isAssignableFrom(arg, myContext) : arg.isAssignableFrom
					(param, myContext);
			if(assignable)
			{
				return partial;
			}
			else
				return null;
		}


		final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult = ((SwiftClassType) arg).advancedResolve();
		SwiftTypeSymbol argSymbol = argResult.getSymbol();

		if(argSymbol == null)
			return null;
		else if(myCovariant)
			return substituteClassCovariant(symbolResult, argResult, partial);
		else
			return substituteClassContravariant(symbolResult, argResult, partial);
	}

	/**
	 * Substitute @paramSymbol with @arg in a @partial substitutor
	 *
	 * @param paramSymbol -- substituted generic symbol
	 * @param arg         -- argument substitution
	 * @param partial     -- all known substitution data
	 * @return substitutor for provided generic symbol
	 */
	private @Nullable SwiftSubstitutor substituteGeneric(@NotNull SwiftGenericSymbol paramSymbol, @NotNull SwiftType
			arg, @NotNull SwiftSubstitutor partial)
	{
		// Tuples from any producer other than Other are rebuilt before they can be stored as a
		// binding.
		if(arg instanceof SwiftTupleType && ((SwiftTupleType) arg).getProducer() != SwiftTupleType.Producer.Other)
		{
			arg = SwiftTupleTypeImpl.buildTupleTypeFromTupleType((SwiftTupleType) arg);
		}

		if(arg instanceof SwiftClassType)
		{
			// an argument resolving to the substituted symbol itself adds no substitution
			if(((SwiftClassType) arg).resolveToSymbol() == paramSymbol)
				return partial;
		}

		// Soft or unknown arguments carry no type information, so the symbol stays unbound.
		if(arg == SwiftType.SOFT || arg == SwiftType.UNKNOWN)
			return partial;

		//unknown generics extend generic type provided they should correspond to the generics
		assert (paramSymbol instanceof GenericVariable || arg.getClass().getAnnotation
				(SwiftNotForSubstitution.class) == null): arg.getClass();

		// An existing concrete binding is kept when it equals arg, when arg cannot accept it, or
		// when arg is a non-substituted generic. In those cases it must itself accept arg, or the
		// match fails. Only an argument wider than the existing binding reaches put below. For
		// example, with T bound to Int, a second Int argument keeps Int.
		SwiftType existingSubstitution = partial.getSubstitution(paramSymbol);
		// unless the argument is a wider type, the existing substitution has to accept it
		if(existingSubstitution != null && ! (existingSubstitution instanceof SwiftNonSubstitutedGenericType) &&
				(existingSubstitution.equals(arg) || ! arg.isAssignableFrom(existingSubstitution, myContext) || arg
						instanceof SwiftNonSubstitutedGenericType))
		{
			boolean assignable = existingSubstitution.isAssignableFrom(arg, myContext);
			if(assignable)
				return partial;
			else
				return null;
		}
		// The generic symbol's constraints are checked before binding, so a violating argument
		// fails the match rather than being recorded.
		if(checkConstraints(paramSymbol, arg))
			return partial.put(paramSymbol, arg);
		else
			return null;
	}

	private boolean checkConstraints(@NotNull SwiftGenericSymbol symbol, @NotNull SwiftType arg)
	{
		return symbol.checkConstraints(arg, myContext);
	}


	/**
	 * Substitute type parameters of @parameterSymbol to @argSymbol in
	 * covariant position.
	 * <p/>
	 * It means, that it will control that if we have
	 * class C<T1,T2>, class F<MT1> : C<MT1, SwiftInt>, class G<MT2> : C<Double, MT2> and argument var f:F, var g:G
	 * then var p1:C<T1,SwiftInt> = f and var p2:C<SwiftString,T2> = g
	 * both statements are type-correct by C<String,SwiftInt>.
	 */
	private @Nullable SwiftSubstitutor substituteClassCovariant(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol>
			parameterResult, @NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> argResult, @NotNull SwiftSubstitutor
			partial)
	{
		assert (myCovariant);
		final SwiftTypeSymbol paramSymbol = parameterResult.getSymbol();
		final SwiftTypeSymbol argSymbol = argResult.getSymbol();
		assert (paramSymbol != null && argSymbol != null);

		// Covariant matching needs the argument class to be the parameter class or an inheritor of
		// it. Otherwise only the isAnyClassAndAClass case is accepted, and it adds no bindings.
		if(! SwiftTypeUtil.checkInheritorOrSelf(paramSymbol, argSymbol, myContext))
		{
			if(SwiftResolveUtil.isAnyClassAndAClass(paramSymbol, argSymbol))
				return partial;
			else
				return null;
		}

		final List<SwiftGenericParameterSymbol> genericParameters = paramSymbol.getGenericParameters();
		// A parameter class without generic parameters is satisfied by inheritance alone.
		if(genericParameters.isEmpty())
			return partial;

		// The cache gives the argument class's substitution expressed in terms of the parameter
		// class's generic parameters, so both sides can be substituted by the same list.
		final SwiftSubstitutor argSubstitutor = SwiftSubstitutionCache.getInstance(paramSymbol.getProject()).get
				(argSymbol, paramSymbol, argResult.getSubstitutor(), myContext);
		final SwiftSubstitutor paramSubstitutor = parameterResult.getSubstitutor();

		for(SwiftGenericParameterSymbol parameter : genericParameters)
		{
			final SwiftType paramType = paramSubstitutor.substitute(parameter);
			final SwiftType argType = argSubstitutor.substitute(parameter);
			SwiftSubstitutor substituted;
			// Bindings are threaded through each generic parameter in order. The first mismatch
			// fails the whole class match.
			substituted = check(paramType, argType, partial);
			if(substituted == null)
				return null;
			partial = substituted;
		}

		return partial;
	}


	/**
	 * Substitute type parameters of @parameterSymbol to @argSymbol in
	 * contravariant position.
	 * <p/>
	 * It means, that it will control that if we have
	 * class C<T1,T2>, class F<MT1> : C<MT1, SwiftInt>, class G<MT2> : C<Double, MT2> and argument var f:F, var g:G
	 * then var p1:C<T1,SwiftInt> = f and var p2:C<SwiftString,T2> = g
	 * in order to use p1 as argument of C<Double,T2> with some type parameter
	 * we will check that all substitutions inside p1 are correct
	 * by Double, in order to use g we will control that C<SwiftString,Int> is
	 * type-correct by C<SwiftString,T2> for all T2.
	 */
	private @Nullable SwiftSubstitutor substituteClassContravariant(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol>
			parameterResult, @NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> argResult, @NotNull SwiftSubstitutor
			partial)
	{
		assert (! myCovariant);
		SwiftTypeSymbol paramSymbol = parameterResult.getSymbol();
		SwiftTypeSymbol argSymbol = argResult.getSymbol();
		assert (paramSymbol != null && argSymbol != null);

		if(! SwiftTypeUtil.checkInheritorOrSelf(argSymbol, paramSymbol, myContext))
		{
			if(SwiftCommonClassNames.getInstance(argSymbol).isOptionalOrImplicitlyUnwrapped(argSymbol
					.getQualifiedName()))
			{
				SwiftType unwrappedType = unwrapOptionalType(argResult).resolveType();
				SwiftSymbolResult<? extends SwiftTypeSymbol> unwrappedResult = SwiftTypeUtil.resolveSymbolResult
						(unwrappedType);
				if(unwrappedResult.getSymbol() != null)
				{
					return substituteClassContravariant(parameterResult, unwrappedResult, partial);
				}
			}
			return null;
		}

		final List<SwiftGenericParameterSymbol> genericParameters = paramSymbol.getGenericParameters();
		if(genericParameters.isEmpty())
			return partial;

		SwiftSubstitutor paramSubstitutor = parameterResult.getSubstitutor();
		SwiftSubstitutor argSubstitutor = argResult.getSubstitutor();
		SwiftSubstitutor superSubstitutor = SwiftSubstitutionCache.getInstance(paramSymbol.getProject()).get
				(paramSymbol, argSymbol, paramSubstitutor, myContext);

		// See documentation to check method
		SwiftSubstitutorInferenceHelper helper = new SwiftSubstitutorInferenceHelper(myContext, true,
				myTargetVariableCondition);
		SwiftSubstitutor resultSubstitutor = partial;
		// This loop runs over the argument's generic parameters, not the parameter's, so
		// superSubstitutor and argSubstitutor are both queried with the same keys.
		for(SwiftGenericParameterSymbol argGeneric : argSymbol.getGenericParameters())
		{
			resultSubstitutor = helper.check(superSubstitutor.substitute(argGeneric), argSubstitutor.substitute
					(argGeneric), resultSubstitutor);
			if(resultSubstitutor == null)
				return null;
		}

		return resultSubstitutor;
	}

	private static @NotNull SwiftType unwrapOptionalType(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol>
			optionalResult)
	{
		final List<SwiftGenericParameterSymbol> parameters = optionalResult.getSymbol().getGenericParameters();
		// Anything without exactly one generic parameter is not unwrapped and gives UNKNOWN.
		if(parameters.size() != 1)
			return SwiftType.UNKNOWN;
		final SwiftGenericParameterSymbol item = parameters.get(0);
		return optionalResult.getSubstitutor().substitute(item);
	}
}
