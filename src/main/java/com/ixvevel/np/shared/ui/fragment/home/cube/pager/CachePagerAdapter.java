/*
 * A PagerAdapter that recycles page views by key: destroyed pages are pushed onto a per-key stack
 * and later handed back to the PageProvider for reuse instead of being created again. Pages whose
 * key is empty are removed and not cached.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Stack;

public class CachePagerAdapter  extends PagerAdapter {
        private final PageProvider provider;
        /**
         * Maps each page key to detached views waiting for reuse; one key may hold several views.
         */
        private final HashMap<String, Stack<View>> viewCache;
        private BaseCubePager.DestroyListener listener;

        public CachePagerAdapter(PageProvider provider) {
            this.provider = provider;
            this.viewCache = new HashMap<>();
        }

        @Override
        public int getCount() {
            return provider.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(listener != null){
                // The listener runs before the view is removed from the container.
                listener.onItemDestroyed(container, position, object);
            }

            if(!TextUtils.isEmpty(provider.getPageKey(position))) {
                View view;

                view = (View)object;
                container.removeView(view);
                if (viewCache.containsKey(provider.getPageKey(position))) {
                    // Pushing onto the existing stack means the most recently destroyed view is
                    // the next one reused.
                    viewCache.get(provider.getPageKey(position)).push(view);
                } else {
                    Stack<View> viewStack = new Stack<>();
                    viewStack.push(view);
                    viewCache.put(provider.getPageKey(position), viewStack);
                }
            } else {
                container.removeView((View)object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = null;
            // Falls back to createView when nothing is cached yet, the key is empty, or that key's
            // stack is empty.
            if(provider != null && viewCache != null && !viewCache.isEmpty()) {
                String key = provider.getPageKey(position);
                if(!TextUtils.isEmpty(key)) {
                    Stack viewStack = viewCache.get(key);
                    if(viewStack != null && !viewStack.isEmpty()) {
                        pageView = (View)viewStack.pop();
                        // The popped view leaves the cache; reuseView receives it with the
                        // position to rebind.
                        return provider.reuseView(container, pageView, position);
                    }
                }
            }
            return provider.createView(container, position);
        }

        @Override
        public int getItemPosition( Object object )
        {
            // POSITION_NONE makes every page be destroyed and instantiated again on a data change,
            // so pages cycle through the cache.
            return POSITION_NONE;
        }
    }
