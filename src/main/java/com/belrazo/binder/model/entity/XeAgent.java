package com.belrazo.binder.model.entity;

/**
 * A desktop agent of the user, whose entries can be imported into a binder.
 */
public class XeAgent extends EntityBase {
}
