/*
 * Echoes edited profile values (email, name, country code, numeric country ISO and phone number),
 * each null until set.
 */
package com.solrazo.passenger.rest.model;

public class ProfileEditResponse extends DefaultResponse {

	private String newEmail;

	private String newName;

	private String newCountryCode;

	private Integer newCountryIso;

	private String newPhoneNumber;

	public final String getNewEmail() {
		return newEmail;
	}

	public final void setNewEmail(String newEmail) {
		this.newEmail = newEmail;
	}

	public final String getNewName() {
		return newName;
	}

	public final void setNewName(String newName) {
		this.newName = newName;
	}

	public final String getNewCountryCode() {
		return newCountryCode;
	}

	public final void setNewCountryCode(String newCountryCode) {
		this.newCountryCode = newCountryCode;
	}

	/**
	 * Unboxes the stored Integer, so newCountryIso must be non-null before this is called.
	 */
	public final int getNewCountryIso() {
		return newCountryIso;
	}

	/**
	 * Autoboxes the int back into the Integer field.
	 */
	public final void setNewCountryIso(int newCountryIso) {
		this.newCountryIso = newCountryIso;
	}

	public final String getNewPhoneNumber() {
		return newPhoneNumber;
	}

	public final void setNewPhoneNumber(String newPhoneNumber) {
		this.newPhoneNumber = newPhoneNumber;
	}
}
