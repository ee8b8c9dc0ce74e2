/*
 * Wraps a list of friend entries beside the inherited status and messages; the list is null, not
 * empty, until it is set.
 */
package com.solrazo.passenger.rest.model.hitch;

import com.solrazo.passenger.model.HitchFaceBookFriend;

import java.util.List;

public class HitchMutualFriendResponse extends DefaultHitchResponse{
	
	private List<HitchFaceBookFriend> friends;

	public List<HitchFaceBookFriend> getFriends() {
		return friends;
	}

	public void setFriends(List<HitchFaceBookFriend> friends) {
		this.friends = friends;
	}
	
}
