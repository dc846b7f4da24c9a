/*
 * Stand-in for data binding's ObservableBoolean (androidx.databinding:databinding-runtime is not served): a boolean
 * whose callbacks hear each change.
 */
package androidx.databinding;

/**
 * Unlike the library's ObservableBoolean, this class is neither Parcelable nor Serializable.
 */
public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
