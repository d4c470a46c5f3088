// Stand-in for androidx.databinding.DataBindingComponent (data-binding runtime of the Android build
// tools, not served on Maven Central): the component handed to generated bindings; the app's layouts
// declare no binding adapters of their own, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
