package com.belrazo.sdk.chat.controller;

/**
 * Controls the search inside one chat: the listeners called when the user opens a result.
 */
public interface ChatSearchController extends BaseSearchController {
}
