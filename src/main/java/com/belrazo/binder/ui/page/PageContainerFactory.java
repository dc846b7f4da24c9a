package com.belrazo.binder.ui.page;

/**
 * The default factory: the container types of PageContainerFactoryBase, without map pages.
 */
public class PageContainerFactory extends PageContainerFactoryBase {
}
