/*
 * Presenter for the text-message detail screen: it pins and unpins comments, deletes a comment or
 * its URL preview, runs bot postbacks, creates web-app tokens and forwards a message to another
 * binder. Most work goes through the feed interactor and view inherited from
 * AbsFlowDetailsPresenter, and results return through callbacks that each check mView first,
 * because the view may be gone by then. A PinManager exists only between a successful binder load
 * and cleanup. Feed update and delete notifications reach the view only when they carry the id of
 * the feed set through setFeed.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.chat.BotPostBackTask;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.core.PinManager;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TextMessageFlowDetailsPresenterImpl extends
        AbsFlowDetailsPresenter<TextMessageFlowDetailsView, BinderComment> {

    /**
     * Tag for every log line written by this presenter.
     */
    final static String LOG_TAG2 = "TextMessageFlowDetailsPresenterImpl";
    /**
     * Feed shown on this screen, set through setFeed; while it is null, feed update and delete
     * notifications return early and are ignored.
     */
    private BinderFeed    feed;
    /**
     * Null until onBinderLoadSuccess builds it from the loaded binder's object id, so
     * updatePinStatus does nothing before the binder has loaded.
     */
    private PinManager pinManager;


    /**
     * Passes a null callback, so the outcome of the subscription is not observed here; with no
     * interactor it only logs a warning.
     */
    public void subscribeFeeds() {
        if(mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.subscribeAllFeeds(null);
        } else {
            Log.w(LOG_TAG2, "subscribeFeeds: no base object!");
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean join) {
        super.onBinderLoadSuccess(join);
        // Built after the superclass has handled the load so that mBinderObject is available; each
        // successful load builds a new instance.
        pinManager = new PinManager(SdkFactory.getBinderSdk(), mBinderObject.getObjectId());
    }

    @Override
    public void onBinderTooManyFeeds() {
        // Only logged; the view is not told.
        Log.d(LOG_TAG2, "onBinderTooManyFeeds()");
    }

    /**
     * Creates the pin when isPin is true and deletes it otherwise. On success the view gets the
     * new state (true after create, false after delete); failures are only logged, so the view
     * hears nothing.
     */
    public void updatePinStatus(String binderId, final String commentId,  boolean isPin) {
        if (pinManager != null) {
            if (isPin) {
                pinManager.createPin(binderId, commentId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (mView != null) {
                            mView.showPinMessage(true);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(LOG_TAG2, "create pin errorCode="+i+" ,message="+s);
                    }
                });
            } else {
                pinManager.deletePin(binderId, commentId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (mView != null) {
                            mView.showPinMessage(false);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(LOG_TAG2, "delete pin errorCode="+i+" ,message="+s);
                    }
                });
            }
        }
    }

    @Override
    public void cleanup() {
        // The pin manager is released before the superclass cleanup, and feed is cleared last so
        // any later feed callback finds it null and returns early.
        if(pinManager != null){
            pinManager.cleanup();
        }
        super.cleanup();
        feed = null;
    }

    /**
     * delete the comment
     */
    public void deleteComment() {
        // With no base object there is nothing to delete; the view is never told of the result,
        // which only reaches the log.
        if(mBaseObject == null) {
            return;
        }

        if(mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.deleteComment(mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(LOG_TAG2, "deleteComment: success");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(LOG_TAG2, "deleteComment: errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    public void deleteURLPreview() {
        if(mBaseObject == null) {
            return;
        }

        if(mBinderFeedsInteractor != null) {
            // Unlike deleteComment, both outcomes reach the view so it can report success or
            // failure of the removal.
            mBinderFeedsInteractor.deleteURLPreview(mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (mView != null) {
                        mView.showRemoveURLPreviewSuccess();
                    }
                    Log.i(LOG_TAG2, "deleteURLPreview: success");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (mView != null) {
                        mView.showRemoveURLPreviewFailed();
                    }
                    Log.e(LOG_TAG2, "deleteURLPreview: errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    /**
     * Left empty because the screen follows a single existing feed, so new feeds need no action.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        // A null list, or no feed set yet, leaves nothing to match against.
        if(feeds == null || feed == null) {
            return;
        }

        // Matches by id with the null-safe TextUtils.equals; if the same id appears twice in the
        // list, the view is refreshed once per match.
        for(BinderFeed f : feeds) {
            if(TextUtils.equals(f.getId(), feed.getId())) {
                // notify the detail UI to refresh
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                    mView.updateMenu();
                }
            }
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        if(feeds == null || feed == null) {
            return;
        }

        // The loop continues after a match, so a repeated id tells the view more than once that
        // its object was deleted.
        for(BinderFeed f : feeds) {
            if(TextUtils.equals(f.getId(), feed.getId())) {
                // notify the detail UI to finish
                if(mView != null) {
                    mView.notifyBaseObjectDelete();
                }
            }
        }
    }

    /**
     * Bot auto postback
     *
     * @param feed
     * @param botId
     * @param botBinderId
     * @param text
     * @param context
     */
    public void botPostBack(BinderFeed feed, String botId, String botBinderId, String text, String context){
        // Progress is shown before the task starts; this method never hides it, and the task is
        // handed the view instead.
        showProgress();
        new BotPostBackTask(feed, botId, botBinderId, text, context, mView).execute();
    }

    protected void setFeed(BinderFeed feed) {
        this.feed = feed;
    }

    public void createWebAppToken(BinderFeed feed) {
        // Progress is hidden on both outcomes; only on success is the returned url passed to the
        // view for navigation.
        showProgress();
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String url) {
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(url);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        // copy a chat message to another binder
        if (event.getId() == 179) {
            // The event source is the target binder, and the tag Bundle carries the text under
            // "data" and the preview under "url_preview".
            UserBinder binder = (UserBinder) event.getSource();
            // message starts as null, so a missing bundle or missing "data" key ends in the early
            // return below; a bundle without "url_preview" makes urlpreview null.
            String message = null;
            String urlpreview = "";
            Bundle bundle = (Bundle) event.getTag();
            if (bundle != null) {
                message = bundle.getString("data");
                urlpreview = bundle.getString("url_preview");
            }

            if (TextUtils.isEmpty(message)) {
                return;
            }
            Log.d(LOG_TAG2, "chat copy \"{}\" to binder {}:", message, binder.getName());

            // A BinderObject holding only the target binder id is enough to init a separate feeds
            // interactor aimed at that binder rather than at this screen's own binder.
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());
            BinderInteractor binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(null);
            binderInteractor.load(binder.getBinderId(), null);
            BinderFeedsInteractor binderFeedsInteractor = new BinderFeedsInteractorImpl();
            binderFeedsInteractor.init(binderObject, null);
            // Hidden again in both callbacks, so the spinner does not outlive the forward.
            showProgress();
            binderFeedsInteractor.forwardTextMessage(message, null, urlpreview, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(LOG_TAG2, "forwardTextMessage errorCode = {}, message = {}", errCode, errMsg);
                    hideProgress();
                }
            });

            // Runs right after the forward is started, without waiting for its callback.
            binderInteractor.cleanup();
        }
    }
}
