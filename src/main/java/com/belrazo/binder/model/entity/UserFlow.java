/*
 * Exposes a user's flow entry: ids, timestamps and a bookmark flag read from properties, plus a
 * BinderFlow and an InnerBinder built from the stored ids. The binder id is cached once it is
 * non-null. The flow object is kept between calls and rebuilt only when the stored flow id
 * changes.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

public class UserFlow extends EntityBase {

	private BinderFlow flow;
	private String binderId;

	/**
	 * This inner binder id becomes the object id both of the flow and of the binder that
	 * getInnerBinder returns.
	 */
	private String getInnerBinderId() {
        return super.getProperty("user_flow_board");
    }

    public String getBinderId() {
        if (binderId == null) {
            binderId = super.getProperty("user_flow_board_id");
        }
        return binderId;
    }

	public long getCreatedTime() {
		return super.getPropertyLongValue("created_time");
	}

	/**
	 * Returns null until a non-empty "user_flow_flow" exists. If that id later becomes empty, the
	 * previously built flow is still returned.
	 */
	public BinderFlow getFlow() {
        String flowId = super.getProperty("user_flow_flow");
        if (!StringUtils.isEmpty(flowId)) {
            if (flow == null || !StringUtils.equals(flow.getId(), flowId)) {
                flow = new BinderFlow();
                flow.setId(flowId);
                flow.setObjectId(getInnerBinderId());
                getBinderId();
            }
        }

        return flow;
    }

    /**
     * Builds a new InnerBinder on each call, with only its object id set.
     */
    public InnerBinder getInnerBinder() {
        InnerBinder innerBinder = new InnerBinder();
        innerBinder.setObjectId(getInnerBinderId());
        return innerBinder;
    }

    public long getLastFeedUpdatedTime() {
        return super.getPropertyLongValue("timestamp");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

	public boolean isBookmarked() {
		return super.getPropertyBoolValue("is_bookmarked");
	}
}
