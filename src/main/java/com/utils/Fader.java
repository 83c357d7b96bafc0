/*
 * Fades single views in and out as the Animator of one shared AnimationChain. Showing sets a view
 * VISIBLE and hiding sets it GONE inside a delayed Fade transition on the view's root, and the
 * transition's end callback lets the chain move on. The last shown view is held by a weak
 * reference so reset can end its transitions and return it.
 */
package com.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import java.lang.ref.WeakReference;

public final class Fader implements AnimationChain.Animator {
    private static final String TAG = "Fader";

    /**
     * Fade duration in milliseconds, read each time a transition is built.
     */
    public static int SLIDE_DURATION = 300;

    private final static AnimationChain chain = new AnimationChain();
    private final static Fader fader = new Fader();

    private static WeakReference<View> last;

    private Fader() {}

    /**
     * The transition must begin before the visibility change for that change to be animated; onEnd
     * runs only on transition end, not on cancel.
     */
    private static View animate(View view, Runnable onEnd) {
        Transition transition =
            new Fade();
        transition.setDuration(SLIDE_DURATION);
        transition.setInterpolator(new AccelerateInterpolator());
        transition.addTarget(view);
        Transition.TransitionListener l = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {}
            @Override
            public void onTransitionEnd(Transition transition) {
                onEnd.run();
            }
            @Override
            public void onTransitionCancel(Transition transition) {}
            @Override
            public void onTransitionPause(Transition transition) {}
            @Override
            public void onTransitionResume(Transition transition) {}
        };
        transition.addListener(l);
        TransitionManager.beginDelayedTransition((ViewGroup)view.getRootView(), transition);
        return view;
    }

    public static void show(View view) {
        last = new WeakReference<>(view);
        chain.show(view, fader);
    }
    /**
     * Clears the weak reference only after the chain has finished hiding, then runs the caller's
     * callback.
     */
    public static void hideLast(Runnable onEnd) {
        chain.hide(() -> {
            last = null;
            if (onEnd != null) onEnd.run();
        });
    }
    /**
     * Ends running transitions on the last view's root before unlinking the chain. Returns that
     * view, or null if none was shown or it was collected.
     */
    public static View reset() {
        View last = getLast();
        if (last != null) TransitionManager.endTransitions((ViewGroup) last.getRootView());
        chain.reset();
        Fader.last = null;
        return last;
    }
    public static View getLast() {
        return last == null ? null : last.get();
    }

    @Override
    public void inputAction(View view, Runnable onEnd) {
        animate(view, onEnd).setVisibility(View.VISIBLE);
    }
    @Override
    public void outputAction(View view, Runnable onEnd) {
        animate(view, onEnd).setVisibility(View.GONE);
    }

}
