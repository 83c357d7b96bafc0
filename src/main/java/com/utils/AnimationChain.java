/*
 * Runs view show animations one after another. Each show adds a linked item: an idle chain starts
 * it at once, and a running chain picks it up when the current input animation ends. Handing over
 * runs the previous view's output animation, then the new view's input animation. A chain-active
 * flag keeps a single sequence running, hide marks the end so the last view is also taken out
 * before the callback, and reset unlinks all items.
 */
package com.utils;

import android.view.View;

public class AnimationChain {
    /**
     * Implementations must call onEnd when the animation finishes, because the chain advances only
     * from those callbacks.
     */
    public interface Animator {
        void inputAction(View view, Runnable onEnd);
        void outputAction(View view, Runnable onEnd);
    }

    private static final class ChainItem {
        private final AnimationChain owner;
        private final View view;
        private final Animator animator;
        private ChainItem prev;
        private ChainItem next;

        private void inputAction(Runnable doEnd) {
            animator.inputAction(view, doEnd);
        }
        private void outputAction(Runnable doEnd) {
            animator.outputAction(view, doEnd);
        }

        /**
         * First item: there is no previous view, so only the input animation runs, then control
         * passes to any successor added meanwhile, or the chain end is reported.
         */
        private void startChain() {
            inputAction(() -> {
                if (next != null) {
                    next.processChain();
                } else {
                    owner.doChainEnd();
                }
                next = null;
            });
        }
        /**
         * Hides prev, then shows this view; prev is cleared once its output ends, so the finished
         * item is no longer referenced.
         */
        private void processChain() {
            prev.outputAction(() -> {
                prev = null;
                inputAction(() -> {
                    if (next != null) {
                        next.processChain();
                    } else {
                        owner.doChainEnd();
                    }
                    next = null;
                });
            });
        }

        public ChainItem(AnimationChain owner, ChainItem prev,
                         View view, Animator animator) {
            this.owner = owner;
            this.view = view;
            this.animator = animator;
            if (prev != null) prev.next = this;
            this.prev = prev;
            // An item added while the chain runs only gets linked; the current item's input
            // callback reaches it through next.
            if (!owner.chainIsActive) {
                owner.chainIsActive = true;
                if (prev == null) {
                    startChain();
                } else {
                    processChain();
                }
            }
        }
    }

    private ChainItem lastItem;
    private boolean chainIsActive;
    private Runnable onEnd;
    private boolean hideIsCalled;
    private void doOnEnd() {
        if (onEnd != null) {
            onEnd.run();
        }
        onEnd = null;
    }
    /**
     * After a hide request, the last view is hidden before onEnd runs. Otherwise the chain goes
     * idle with the last view still shown. A hide from idle leaves the active flag to any chain
     * that a show starts meanwhile.
     */
    private void doChainEnd() {
        if (hideIsCalled) {
            final boolean wasActive = chainIsActive;
            lastItem.outputAction(() -> {
                if (wasActive) chainIsActive = false;
                doOnEnd();
            });
            lastItem = null;
        } else {
            chainIsActive = false;
            doOnEnd();
        }
        hideIsCalled = false;
    }

    public void show(View view, Animator animator) {
        lastItem = new ChainItem(this, lastItem, view, animator);
    }
    /**
     * With no shown view, the callback runs at once. Otherwise it waits for the running chain to
     * reach its end, or ends an idle chain directly.
     */
    public void hide(Runnable onEnd) {
        if (lastItem != null) {
            this.onEnd = onEnd;
            hideIsCalled = true;
            if (!chainIsActive) {
                doChainEnd();
            }
        } else {
            this.onEnd = onEnd;
            doOnEnd();
        }
    }
    /**
     * Unlinks items backward from the last one; callbacks of animations already started are not
     * cancelled here.
     */
    public void reset() {
        onEnd = null;
        chainIsActive = false;
        hideIsCalled = false;
        while(lastItem != null) {
            lastItem.next = null;
            ChainItem new_last = lastItem.prev;
            lastItem.prev = null;
            lastItem = new_last;
        }
    }
}
