/*
 * isWebUrl tells showWebContent whether content is a url rather than the note's content itself.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.page.PageView;

/**
 * View side of a web page: a web note's content or url, a web document or an email.
 */
public interface WebPageView extends PageView {

    void showWebContent(String content, boolean isWebUrl);

    void showWebDoc(String path);

    void showWebEmail(String path);
}
