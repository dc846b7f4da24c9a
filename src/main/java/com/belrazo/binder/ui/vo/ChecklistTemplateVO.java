/*
 * Keeps a ChecklistTemplate's object id and item id for the UI layer. copyFrom reads both from an
 * entity, and toChecklistTemplate builds a fresh template with the item id as its id and the
 * object id unchanged.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChecklistTemplate;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class ChecklistTemplateVO extends com.belrazo.binder.ui.vo.EntityVO {
    public final static String NAME = "ChecklistTemplateVO";

    public ChecklistTemplateVO() {

    }

    public void copyFrom(ChecklistTemplate checklistTemplate) {
        setObjectId(checklistTemplate.getObjectId());
        setItemId(checklistTemplate.getId());
    }

    public ChecklistTemplate toChecklistTemplate() {
        ChecklistTemplate checklistTemplate = new ChecklistTemplate();
        checklistTemplate.setObjectId(getObjectId());
        checklistTemplate.setId(getItemId());
        return checklistTemplate;
    }
}
