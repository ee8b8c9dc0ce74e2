/*
 * Wraps a list of plans beside the inherited status and messages; the list is null until set.
 */
package com.solrazo.passenger.rest.model.hitch;

import com.solrazo.passenger.model.HitchPlan;

import java.util.List;

public class HitchGetPlanResponse extends DefaultHitchResponse {

	private List<HitchPlan> plans;

	public List<HitchPlan> getPlans() {
		return plans;
	}

	public void setPlans(List<HitchPlan> plans) {
		this.plans = plans;
	}

}
