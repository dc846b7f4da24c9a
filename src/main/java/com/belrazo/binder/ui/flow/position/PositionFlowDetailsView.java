package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The details of a position comment; it needs nothing beyond the flow details view.
 */
public interface PositionFlowDetailsView extends FlowDetailsView {
}
