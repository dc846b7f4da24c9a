/*
 * Keeps a BinderTodo's object id and item id for screens. It copies both from an entity and back
 * into a newly built BinderTodo, with the entity's id mapped to itemId.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderTodoVO extends com.belrazo.binder.ui.vo.EntityVO {
    public final static String NAME = "BinderTodoVO";

    public BinderTodoVO() {

    }

    public void copyFrom(BinderTodo todo) {
        setObjectId(todo.getObjectId());
        setItemId(todo.getId());
    }

    public BinderTodo toBinderTodo() {
        BinderTodo todo = new BinderTodo();
        todo.setObjectId(getObjectId());
        todo.setId(getItemId());
        return todo;
    }
}
