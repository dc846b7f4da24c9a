/*
 * Builds the single approval step for an action. The constructor tags the shared action data with
 * type 10. generateSteps rebuilds the step list from the first template step when a template is
 * set, or otherwise from a default Decline/Approve button pair. Only the first entry of
 * assigneeList is read, so it must hold at least one assignee before generateSteps runs.
 */
package com.belrazo.binder.ui.approval

import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.vo.ActionStep
import com.belrazo.binder.ui.action.ActionViewModel
import com.belrazo.util.Log

private const val TAG = "ApprovalViewModel"

class ApprovalViewModel : ActionViewModel() {

    init {
        actionData.type = 10
    }

    override fun generateSteps() {
        Log.d(TAG, "generateSteps: ")
        // Clearing first makes repeated calls replace the single step rather than append another.
        actionData.steps.clear()
        val step = ActionStep()
        step.assignee = assigneeList[0] //support one assignee
        if (actionTemplate != null) {
            Log.d(TAG, "generateSteps: create from template")
            val steps = actionTemplate!!.steps
            if (!steps.isEmpty()) {
                val stepVO = steps[0]
                step.orderNumber = stepVO.orderNumber
                val style = stepVO.actionStyle
                if ("button" == style) {
                    step.actionStyle = 0
                } else if ("checkbox" == style) {
                    step.actionStyle = 10
                }
                // If the template has no steps, a step with only its assignee set is still added
                // below.
                step.actions.addAll(stepVO.actions)
            }
        } else {
            Log.d(TAG, "generateSteps: new action")
            step.orderNumber = 1
            step.actionStyle = 0
            val stepActions = step.actions
            stepActions.add(BinderTransaction.StepAction("Button1", "normal", "Decline", "this is payload field", "Declined", false, false, false, "ACTION_TYPE_DECLINE"))
            stepActions.add(BinderTransaction.StepAction("Button2", "branding", "Approve", "this is payload field", "Approved", false, false, false, "ACTION_TYPE_APPROVE"))
        }
        actionData.steps.add(step)
    }
}
