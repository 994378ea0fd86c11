// Stand-in for the data binding runtime library (android.databinding), which no registry serves:
// the component that the binding classes pass along. The app's layouts use no binding adapters,
// so it has no members.
package android.databinding;

public interface DataBindingComponent
{
}
