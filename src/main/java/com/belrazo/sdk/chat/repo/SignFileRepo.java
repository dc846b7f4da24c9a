package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.common.BaseController;

/**
 * The files to sign of one chat.
 */
public interface SignFileRepo extends BaseController {
}
