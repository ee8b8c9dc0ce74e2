/*
 * Retrofit declaration that PUTs a file as the raw request body; encode=false inserts url
 * unescaped, so "a/b.jpg" yields the path /a/b.jpg.
 */
package com.solrazo.passenger.rest.service;

import com.solrazo.passenger.rest.model.hitch.HitchUploadFileResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface IGrabHitchFileUploadAPI {
	@PUT("/{url}")
	void uploadFile(
		@Path(value = "url", encode = false) final String url,
		@Body final TypedFile file,
		final Callback<HitchUploadFileResponse> callback
	);
}
