// Stand-in for androidx.databinding.DataBinderMapperImpl (written by the data-binding compiler of the
// Android build tools, not served): the app's merged mapper, made of the shared module's mapper.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.ixvevel.np.shared.DataBinderMapperImpl");
    }
}
