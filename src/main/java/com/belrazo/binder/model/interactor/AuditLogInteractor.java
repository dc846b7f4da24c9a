/*
 * Lifecycle is init with the event callback, then subscribe, then cleanup. AuditLogEvent is a
 * holder of public fields: action id, binder id, feed id and string extras.
 */
package com.belrazo.binder.model.interactor;

import java.util.Map;

/**
 * The user's audit log stream; each entry is passed to the callback given to init.
 */
public interface AuditLogInteractor {

    class AuditLogEvent {
        public int actionId;
        public String binderId;
        public long feedId;
        public Map<String, String> extraInfo;
    }

    interface OnAuditLogCallback {
        void onLogEvent(AuditLogEvent event);
    }

    void init(OnAuditLogCallback callback);

    void subscribe();

    void cleanup();
}
