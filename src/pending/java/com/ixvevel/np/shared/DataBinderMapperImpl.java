package com.ixvevel.np.shared;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvevel.np.shared.binding.ArticleDetailBindingImpl;
import com.ixvevel.np.shared.binding.CricketItemNewBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIdMap;

    private static final int LAYOUT_COMMENT_ITEM = 1;
    private static final int LAYOUT_LAYOUTCRICKETITEMNEW = 2;

    static {
        layoutIdMap = new SparseIntArray(2);
        layoutIdMap.put(R.layout.cricket_score_item, LAYOUT_COMMENT_ITEM);
        layoutIdMap.put(R.layout.layout_cricket_item_new, LAYOUT_LAYOUTCRICKETITEMNEW);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_COMMENT_ITEM:
                    if ("layout/cricket_score_item_0".equals(tag)) {
                        return new ArticleDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cricket_score_item is invalid. Received: " + tag);
                case LAYOUT_LAYOUTCRICKETITEMNEW:
                    if ("layout/layout_cricket_item_new_0".equals(tag)) {
                        return new CricketItemNewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_cricket_item_new is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }

        }
        return null;
    }
}
