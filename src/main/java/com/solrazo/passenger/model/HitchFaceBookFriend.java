/*
 * Read-only holder of one avatar string; nothing in the class sets it.
 */
package com.solrazo.passenger.model;

/**
 * One mutual Facebook friend, as listed by GET /user/{id}/mutual. The field name is the JSON key.
 */
public class HitchFaceBookFriend {
  private String avatar;

  public String getAvatar() {
    return avatar;
  }
}
