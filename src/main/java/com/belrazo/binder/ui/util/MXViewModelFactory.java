/*
 * Acts as the single ViewModelProvider factory that builds BinderViewModel, MembersCountViewModel
 * and MentionsViewModel with their interactors and managers, and it delegates every other class to
 * AndroidViewModelFactory. The instance is a lazily created process-wide singleton. The
 * Application passed on the first getInstance call is therefore the one every later view model
 * receives.
 */
package com.belrazo.binder.ui.util;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.chat.BinderViewModel;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.mentions.MentionsViewModel;
import com.belrazo.mepsdk.util.MembersCountViewModel;

/**
 * Builds the view models whose constructors take more than the application, handing each the
 * interactors and managers it works with; any other view model is built by the plain
 * AndroidViewModelFactory.
 */
public class MXViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed factory
     * to other threads.
     */
    private static volatile MXViewModelFactory sInstance;

    private final Application mApplication;

    private MXViewModelFactory(Application application) {
        super(application);
        mApplication = application;
    }

    /**
     * Once the instance exists, later calls ignore their argument.
     */
    public static MXViewModelFactory getInstance(Application application) {
        if (sInstance == null) {
            synchronized (MXViewModelFactory.class) {
                if (sInstance == null) {
                    sInstance = new MXViewModelFactory(application);
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is true for the class itself and for any of its supertypes, so a
        // request for a shared supertype is answered by the first matching branch.
        if (modelClass.isAssignableFrom(BinderViewModel.class)) {
            // The Binder and Mentions models each get a new interactor, while the profile
            // interactor and the core managers are shared singletons.
            return (T) new BinderViewModel(mApplication, new BinderInteractorImpl());
        } else if (modelClass.isAssignableFrom(MembersCountViewModel.class)) {
            return (T) new MembersCountViewModel(mApplication, MyProfileInteractorImpl.getInstance(),
                    MEPCoreManager.getInstance().getTeamManager());
        } else if (modelClass.isAssignableFrom(MentionsViewModel.class)) {
            return (T) new MentionsViewModel(mApplication, new UserMentionsInteractorImpl(),
                    MyProfileInteractorImpl.getInstance(), MEPCoreManager.getInstance().getConversationManager());
        }
        // Falls back to the default factory, which handles AndroidViewModel subclasses and view
        // models with a no-argument constructor.
        return super.create(modelClass);
    }
}
