/*
 * Carries a list of wallet journal entries beside the inherited status and messages; the list is
 * null, not empty, until it is set.
 */
package com.solrazo.passenger.rest.model.hitch;

import com.solrazo.passenger.model.HitchDriverWalletJournal;

import java.util.List;

public class HitchCashOutJournalResponse extends DefaultHitchResponse{
	
	private List<HitchDriverWalletJournal> journals;

	public List<HitchDriverWalletJournal> getJournals() {
		return journals;
	}

	public void setJournals(List<HitchDriverWalletJournal> journals) {
		this.journals = journals;
	}
	
}
