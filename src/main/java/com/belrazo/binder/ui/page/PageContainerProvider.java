/*
 * Holds a replaceable global page-container factory and falls back to a lazily built
 * PageContainerFactory when none is set.
 */
package com.belrazo.binder.ui.page;

public class PageContainerProvider {
    private static AbsPageContainerFactory factory;

    private PageContainerProvider() {
    }

    public static AbsPageContainerFactory getPageContainerFactory() {
        // The holder class, and with it the default factory, is loaded only on the first call that
        // finds no custom factory. Setting null restores the default.
        return null == factory ? PageContainerProvider.DefaultFactoryHolder.factory : factory;
    }

    public static void setPageContainerFactory(AbsPageContainerFactory factory) {
        PageContainerProvider.factory = factory;
    }

    private static class DefaultFactoryHolder {
        public static final AbsPageContainerFactory factory = new PageContainerFactory();

        private DefaultFactoryHolder() {
        }
    }
}
