/*
 * Hosts the to-do list and the to-do creation bar as child fragments and links the creation bar's
 * sort control to the list. Both children receive this fragment's arguments when they are first
 * added.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.mepsdk.R;

public class TodoFragment extends MXFragment {
    private TodoListFragment listFragment;
    private TodoCreationFragment creationFragment;

    /**
     * Returns null until onViewCreated has run.
     */
    public TodoListFragment getTodoListFragment(){
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation both children are added. After a restore the child fragment manager
        // has already recreated them, so they are looked up by container, which avoids adding each
        // one twice.
        if (savedInstanceState == null) {
            listFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), listFragment, getArguments(), R.id.todo_list_container);
            creationFragment = new TodoCreationFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), creationFragment, getArguments(), R.id.todo_creation_container);
        } else {
            listFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
            creationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_creation_container);
        }

        // The sort link is set on both paths, so a restored creation fragment also points at the
        // current list fragment.
        if (creationFragment != null) {
            creationFragment.setIvSortOnClickListener(listFragment);
        }
    }
}
