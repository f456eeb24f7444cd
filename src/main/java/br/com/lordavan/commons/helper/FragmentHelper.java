package br.com.lordavan.commons.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.lordavan.commons.animation.AnimationType;

public final class FragmentHelper {

	private FragmentHelper() {
		throw new UnsupportedOperationException("A classe FragmentHelper nao deve ser instanciada.");
	}
	
	/**
	 * Executa a troca de fragments
	 * 
	 * @param context Activity que ira efetuar a troca
	 * @param resource Layout que ira receber o Fragment
	 * @param fragment {@link Fragment} que ira substituir o layout
	 * @param animation {@link AnimationType} que define a animacao utilizada
	 */
	public static void replace(final FragmentActivity context, final int resource, final Fragment fragment, final AnimationType animation) {
		// This variant does not add to the back stack, so the back key does not undo the replace.
		final FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();

		// Define animacao
		if (animation != null) {
			// Arguments are enter, exit, popEnter, popExit. Swapping in and out for the pop pair
			// makes a pop play the out animation on the entering fragment and the in animation on
			// the leaving one.
			transaction.setCustomAnimations(animation.getAnimationIn(), animation.getAnimationOut(), animation.getAnimationOut(), animation.getAnimationIn());
		}

		// Replace
		transaction.replace(resource, fragment);

		// Commit
		transaction.commit();
	}

	/**
	 * Executa a troca de fragments e indica uma tag
	 * 
	 * @param context Activity que ira efetuar a troca
	 * @param resource Layout que ira receber o Fragment
	 * @param fragment {@link Fragment} que ira substituir o layout
	 * @param goAnimation {@link AnimationType} que define a animacao de ida
	 * @param backAnimation {@link AnimationType} que define a animacao de volta
	 * @param backstackTag Tag de rastreamento do fragment
	 */
	public static void replace(final FragmentActivity context, final int resource, final Fragment fragment,
			final AnimationType goAnimation, final AnimationType backAnimation, final String backstackTag) {
		final FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();

		// Define animacao
		if ((goAnimation != null) && (backAnimation != null)) {
			// Animations are set only when both are given; if either is null, no custom animation
			// is used at all.
			transaction.setCustomAnimations(goAnimation.getAnimationIn(), goAnimation.getAnimationOut(),
					backAnimation.getAnimationIn(), backAnimation.getAnimationOut());
		}

		// Replace
		transaction.replace(resource, fragment);
		// The tag names the back stack entry that backToState can later pop to. A null tag gives
		// an unnamed entry.
		transaction.addToBackStack(backstackTag);

		// Commit
		transaction.commit();
	}

	/**
	 * Limpa a backstack de fragments ate o nome passado
	 * 
	 * @param context
	 */
	@Deprecated
	public static void clearBackStack(final FragmentActivity context, final String stackName) {
		// Despite its name this keeps the named entry and only pops what lies above it.
		backToState(context, stackName);
	}

	/**
	 * Retorna o backstack de fragments ate o nome passado
	 * 
	 * @param context
	 */
	public static void backToState(final FragmentActivity context, final String stateName) {
		// Flag 0 pops everything above the named state and keeps that state. If no entry has that
		// name, nothing is popped. Pops run immediately, not queued.
		context.getSupportFragmentManager().popBackStackImmediate(stateName, 0);
	}

	/**
	 * Limpa todo o backstack de fragments
	 * 
	 * @param context
	 */
	public static void clearBackStack(final FragmentActivity context) {
		// A null name with the inclusive flag pops every entry, leaving the back stack empty.
		context.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

}
