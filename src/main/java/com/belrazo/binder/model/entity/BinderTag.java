package com.belrazo.binder.model.entity;

/***
 * This class bases on EntityBase for property get/set operations related Binder Tag
 *
 */
public class BinderTag extends EntityBase {

    /**
     * Get long-type value of the tag
     *
     * @return long-type value
     */
    public long getLongValue() {
        // The tag value is read from the "int_value" property.
        return this.getPropertyLongValue("int_value");
    }

    /**
     * Get name of the tag
     *
     * @return name of tag
     */
    public String getName() {
        // The tag name is stored under the "key" property.
        return this.getProperty("key");
    }

    /**
     * Get string-type value of the tag
     *
     * @return string-type value
     */
    public String getValue() {
        return this.getProperty("value");
    }
}
