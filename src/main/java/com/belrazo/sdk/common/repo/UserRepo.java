/*
 * Both queries are asynchronous and deliver a whole list through an ApiCallback; cleanup from
 * BaseController releases the repo.
 */
package com.belrazo.sdk.common.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * Lists the current user's contacts and teams.
 */
public interface UserRepo extends BaseController {

    void getUserList(ApiCallback<List<User>> apiCallback);

    void getTeamList(ApiCallback<List<Team>> apiCallback);
}
