/*
 * Extends the base repository for relations with a fetch that hands the resulting relation list to
 * a callback.
 */
package com.belrazo.sdk.relation.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.relation.model.MEPRelation;

import java.util.List;

public interface MEPRelationRepo extends BaseRepo<MEPRelation> {

    void fetchRelations(ApiCallback<List<MEPRelation>> callback);
}
