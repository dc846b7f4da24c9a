/*
 * A ViewModel factory that returns the ChatClientPendingViewModel given to its constructor for
 * every requested class. When that instance is null it falls back to NewInstanceFactory, which
 * builds the class reflectively.
 */
package com.belrazo.binder.ui.chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SingletonNameViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private ChatClientPendingViewModel viewModel;

    public SingletonNameViewModelFactory(ChatClientPendingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if(viewModel!=null){
            // The cast is unchecked because of generic erasure; a caller asking for an unrelated
            // class gets a ClassCastException at its own assignment.
            return (T) viewModel;
        }
        return super.create(modelClass);
    }
}
