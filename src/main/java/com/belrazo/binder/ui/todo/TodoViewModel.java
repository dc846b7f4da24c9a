/*
 * Runs the to-do editor-type update and publishes its progress as LiveData of DataState, which
 * outlives configuration changes. init must be given the to-do before updateControlsType is used.
 * The interactor is created with the view model and cleaned up in onCleared.
 */
package com.belrazo.binder.ui.todo;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.util.Log;

public class TodoViewModel extends AndroidViewModel {
    private final TodoProfileInteractor profileInteractor;

    public TodoViewModel(Application application) {
        super(application);
        profileInteractor = new TodoProfileInteractorImpl();
    }

    /**
     * Moves to REQUESTING, then to COMPLETED or to FAILED with the error code and message; it
     * holds no value before the first update.
     */
    private final MutableLiveData<DataState<Boolean>> updateControlsState = new MutableLiveData<>();

    public MutableLiveData<DataState<Boolean>> getUpdateControlsDataState() {
        return this.updateControlsState;
    }

    public void init(BinderTodo todo) {
        profileInteractor.init(todo, null);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        profileInteractor.cleanup();
    }

    public void updateControlsType(int selectedEditableType, int selectedCompletableType) {
        Log.d("TodoViewModel", "updateControlsType(), editableType={}, completableType={}", selectedEditableType, selectedCompletableType);

        // Published before the request starts, so observers can show progress at once.
        updateControlsState.setValue(new DataState<>(DataState.State.REQUESTING));

        // setValue is used, so the interactor's callbacks must arrive on the main thread.
        profileInteractor.updateEditorType(selectedEditableType, selectedCompletableType, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void var) {
                Log.d("TodoViewModel", "updateControlsType() onComplete");
                updateControlsState.setValue(new DataState<>(DataState.State.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("TodoViewModel", "updateControlsType() onError, errorCode={}, message={}", errorCode, errorMessage);
                updateControlsState.setValue(new DataState<>(DataState.State.FAILED, errorCode, errorMessage));
            }
        });
    }
}
