// Stand-in for androidx.databinding.MergedDataBinderMapper (data-binding runtime of the Android build
// tools, not served on Maven Central): asks each module's mapper in turn; a module mapper named by
// class is loaded when present.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MergedDataBinderMapper extends DataBinderMapper {
    private final List<DataBinderMapper> mappers = new ArrayList<>();

    public void addMapper(DataBinderMapper mapper) {
        for (DataBinderMapper existing : mappers) {
            if (existing.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    /** Adds the mapper of the given class when the class is there. */
    protected boolean addMapper(String mapperClassName) {
        try {
            Class<?> clazz = Class.forName(mapperClassName);
            if (DataBinderMapper.class.isAssignableFrom(clazz)) {
                addMapper((DataBinderMapper) clazz.getDeclaredConstructor().newInstance());
                return true;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return false;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
