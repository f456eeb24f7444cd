/*
 * Static helpers that start an activity, optionally with extras or a request code, or finish one.
 * Each then applies the in and out animation ids of an AnimationType as the pending transition.
 * Overloads without an animation pass null, which skips the transition.
 */
package br.com.lordavan.commons.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.lordavan.commons.animation.AnimationType;

public final class ActivityHelper {

	/**
	 * Throws even when reached through reflection.
	 */
	private ActivityHelper() {
		throw new UnsupportedOperationException("A classe ActivityHelper nao deve ser instanciada.");
	}

	public static void start(final Activity activity, final Class<? extends Activity> target) {
		// The cast picks the AnimationType overload, since a bare null would match the Bundle one
		// too.
		start(activity, target, (AnimationType) null);
	}

	public static void start(final Activity activity, final Class<? extends Activity> target, final AnimationType animation) {
		Intent intent = new Intent(activity, target);
		activity.startActivity(intent);
		// overridePendingTransition only affects the transition started by the immediately
		// preceding startActivity or finish call, so it must follow it.
		runAnimation(activity, animation);
	}

	public static void start(final Activity activity, final Class<? extends Activity> target, final Bundle extras) {
		start(activity, target, extras, null);
	}

	public static void start(final Activity activity, final Class<? extends Activity> target, final Bundle extras, final AnimationType animation) {
		Intent intent = new Intent(activity, target);
		intent.putExtras(extras);
		activity.startActivity(intent);
		runAnimation(activity, animation);
	}

	public static void startForResult(final Activity activity, final Class<? extends Activity> target, final int requestCode) {
		startForResult(activity, target, (AnimationType) null, requestCode);
	}

	public static void startForResult(final Activity activity, final Class<? extends Activity> target, final AnimationType animation, final int requestCode) {
		Intent intent = new Intent(activity, target);
		activity.startActivityForResult(intent, requestCode);
		runAnimation(activity, animation);
	}

	public static void startForResult(final Activity activity, final Class<? extends Activity> target, final Bundle extras, final int requestCode) {
		// Here the request code precedes the animation, unlike the four-argument overload that
		// takes an AnimationType before it.
		startForResult(activity, target, extras, requestCode, null);
	}

	public static void startForResult(final Activity activity, final Class<? extends Activity> target, final Bundle extras, final int requestCode, final AnimationType animation) {
		Intent intent = new Intent(activity, target);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
		runAnimation(activity, animation);
	}

	public static void finish(final Activity activity) {
		finish(activity, null);
	}

	public static void finish(final Activity activity, final AnimationType animation) {
		activity.finish();
		runAnimation(activity, animation);
	}

	public static void runAnimation(final Activity activity, final AnimationType animation) {
		// A null activity or animation leaves the platform's default transition in place.
		if (activity != null && animation != null) {
			activity.overridePendingTransition(animation.getAnimationIn(), animation.getAnimationOut());
		}
	}

}
