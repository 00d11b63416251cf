// Stand-in for the interface the data binding compiler generates in each app (the app declares
// no binding adapters, so it is empty, as generated).
package androidx.databinding;

public interface DataBindingComponent {
}
