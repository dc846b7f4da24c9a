package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.common.BaseController;

/**
 * Controls the screen of one file.
 */
public interface FileController extends BaseController {
}
