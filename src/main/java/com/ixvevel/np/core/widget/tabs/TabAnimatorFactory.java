/*
 * Builds each TabAnimator on a new ValueAnimatorBackend through one shared provider lambda.
 */
package com.ixvevel.np.core.widget.tabs;

class TabAnimatorFactory {

    final static TabAnimator.AnimatorProvider provider = () -> new TabAnimator(new ValueAnimatorBackend());

    static TabAnimator create() {
        return provider.create();
    }
}
