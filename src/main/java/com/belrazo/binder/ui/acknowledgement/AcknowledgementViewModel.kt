/*
 * Builds the single step of an acknowledgement action and carries a forceReading flag into each of
 * that step's actions. With a template, generateSteps copies the template's first step, and
 * retrieveDataFromTemplate reads the flag back out of it. Without a template, it creates one
 * Acknowledge button action. The fragments set forceReading between those two calls.
 */
package com.belrazo.binder.ui.acknowledgement

import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.vo.ActionStep
import com.belrazo.binder.ui.action.ActionViewModel
import com.belrazo.util.Log

private const val TAG = "AcknowledgementViewModel"

class AcknowledgementViewModel : ActionViewModel() {

    var forceReading: Boolean = false

    init {
        // acknowledgement action type
        actionData.type = 20
    }

    /**
     * Rebuilds actionData.steps so it holds exactly one step. assigneeList must have a first
     * element that is a BinderMember, or the index or the cast throws.
     */
    override fun generateSteps() {
        Log.d(TAG, "generateSteps: ")
        actionData.steps.clear()
        val step = ActionStep()
        step.assignee = assigneeList[0] as BinderMember
        if (actionTemplate != null) { // from a template
            Log.d(TAG, "generateSteps: create from template, forceReading=$forceReading")
            // If the template has no steps, the step is still added, with only its assignee set
            // and no actions.
            actionTemplate!!.steps.apply {
                if (isNotEmpty()) {
                    first().let { step0 ->
                        step.orderNumber = step0.orderNumber
                        // 0 = button style, 10 = checkbox style
                        when (step0.actionStyle) {
                            "button" -> step.actionStyle = 0
                            "checkbox" -> step.actionStyle = 10
                        }
                        // set force read flag
                        step0.actions.forEach {
                            // This writes into the template's own action objects, and those same
                            // objects are then added to the new step.
                            it.mForceRead = forceReading
                        }
                        step.actions.addAll(step0.actions)
                    }
                }
            }
        } else { // brand new action
            Log.d(TAG, "generateSteps: new action")
            step.orderNumber = 1
            step.actionStyle = 0
            val newAction = BinderTransaction.StepAction(
                "Button1",
                "branding",
                "Acknowledge",
                "this is payload field",
                "Acknowledged",
                false,
                false,
                forceReading,
                "ACTION_TYPE_ACKNOWLEDGE"
            )
            step.actions.add(newAction)
        }
        actionData.steps.add(step)
    }

    override fun retrieveDataFromTemplate(template: BinderTransaction) {
        super.retrieveDataFromTemplate(template)
        // Each step with at least one action overwrites the flag, so the last such step decides
        // it. If no step has an action, forceReading keeps its previous value.
        for (step in template.steps) {
            // the first action of each step carries the flag
            step.actions.firstOrNull()?.let {
                forceReading = it.mForceRead
                Log.d(TAG, "retrieveDataFromTemplate: forceReading=$forceReading")
            }
        }
    }
}
