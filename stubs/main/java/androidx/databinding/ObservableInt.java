/*
 * Stand-in for data binding's ObservableInt (androidx.databinding:databinding-runtime is not served): an int whose
 * callbacks hear each change.
 */
package androidx.databinding;

/**
 * Unlike the library's ObservableInt, this class is neither Parcelable nor Serializable.
 */
public class ObservableInt extends BaseObservable {

    private int value;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
