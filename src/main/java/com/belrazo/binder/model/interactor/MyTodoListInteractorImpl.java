package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Todo List Interactor Implement
 */
public class MyTodoListInteractorImpl implements MyTodoListInteractor {
    private UserBindersInteractor userBindersInteractor;

    /**
     * Orders binders by newest activity first. With activity times 900 and 400, compare returns
     * -1, so the 900 binder comes first. Equal times return 0, and because Collections.sort is
     * stable, those binders keep their incoming order.
     */
    private Comparator<UserBinder> binderTimeComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder o1, UserBinder o2) {
            long time1 = getLastActivityTime(o1);
            long time2 = getLastActivityTime(o2);

            if (time1 == time2)
                return 0;

            return time1 > time2 ? -1 : 1;
        }
    };

    private Comparator<AbsTodo> todoTimeComparator = new Comparator<AbsTodo>() {
        @Override
        public int compare(AbsTodo o1, AbsTodo o2) {
            long time1 = o1.getCreatedTime();
            long time2 = o2.getCreatedTime();

            if (time1 == time2)
                return 0;

            return time1 > time2 ? -1 : 1;
        }
    };

    private long getLastActivityTime(UserBinder binder) {
        // falls back to the binder's updated time when there is no feed timestamp
        long time = binder.getLastFeedTimestamp();
        // A timestamp of zero or below counts as missing.
        if (time <= 0) {
            BinderObject b = binder.getInnerBinder();
            time = b.getUpdatedTime();
        }

        return time;
    }

    @Override
    public void init() {
        // Each call builds a new UserBindersInteractorImpl, replacing any earlier one.
        userBindersInteractor = new UserBindersInteractorImpl();
    }

    @Override
    public void retrieveCreateByMeTodoList(final Interactor.Callback<List<AbsTodo>> listCallback) {
        // The result arrives through this anonymous callback, and listCallback is invoked only
        // from inside it.
        userBindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> collection) {
                List<AbsTodo> result = new ArrayList<>();

                if (collection != null) {
                    // Copies into an ArrayList because a Collection cannot be sorted in place, and
                    // so that sorting never reorders the collection passed in.
                    List<UserBinder> binders = new ArrayList<>(collection);
                    Collections.sort(binders, binderTimeComparator);

                    for (UserBinder b : binders) {
                        if (b == null || b.getStatus() == 10) {
                            continue;
                        }
                        BinderObject bo = b.getInnerBinder();
                        if (bo != null) {
                            List<AbsTodo> todos = bo.getCreateByMeTodoList();
                            List<AbsTodo> todoListH = new ArrayList<>();
                            if (todos != null && !todos.isEmpty()) {
                                for (AbsTodo todo : todos) {
                                    if (!todo.isCompleted()) {
                                        todoListH.add(todo);
                                    }
                                }
                                Collections.sort(todoListH, todoTimeComparator);
                            }
                            if (!todoListH.isEmpty()) {
                                result.addAll(todoListH);
                            }
                        }
                    }
                }

                // A null collection still yields an empty list, never null; a null listCallback
                // drops the result without error.
                if (listCallback != null) {
                    listCallback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (listCallback != null) {
                    listCallback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void retrieveTodoList(final Interactor.Callback<List<AbsTodo>> listCallback) {
        userBindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> collection) {
                List<AbsTodo> result = new ArrayList<>();

                if (collection != null) {
                    List<UserBinder> binders = new ArrayList<>(collection);
                    Collections.sort(binders, binderTimeComparator);

                    for (UserBinder b : binders) {
                        if (b == null || b.getStatus() == 10) {
                            continue;
                        }
                        BinderObject bo = b.getInnerBinder();
                        if (bo != null) {
                            List<AbsTodo> todoListH = new ArrayList<>();
                            // The only difference from retrieveCreateByMeTodoList: this reads
                            // getMyTodoList instead of getCreateByMeTodoList.
                            List<AbsTodo> todos = bo.getMyTodoList();
                            if (todos != null && !todos.isEmpty()) {
                                for (AbsTodo todo : todos) {
                                    if (!todo.isCompleted()) {
                                        todoListH.add(todo);
                                    }
                                }
                                Collections.sort(todoListH, todoTimeComparator);
                            }
                            if (!todoListH.isEmpty()) {
                                result.addAll(todoListH);
                            }
                        }
                    }
                }

                if (listCallback != null) {
                    listCallback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (listCallback != null) {
                    listCallback.onError(errorCode, message);
                }
            }
        });
    }
}
