/*
 * Stand-in for data binding's ObservableField (androidx.databinding:databinding-runtime is not served): a value
 * whose callbacks hear each change (setting the same object again tells nobody).
 */
package androidx.databinding;

/**
 * Unlike the library's ObservableField, this class is not Serializable.
 */
public class ObservableField<T> extends BaseObservable {

    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
