/*
 * Preference-backed TagRepository that parses the stored passenger feature response on every call
 * and reads the tags and the Concur flag from it. Callbacks run synchronously on the calling
 * thread. Nothing is delivered when the callback is null, the weakly held context has been
 * collected, or parsing returns null. The Concur choice is written back through PreferenceHelper.
 */
package com.zalnonia.passenger.grabbiz;

import android.content.Context;

import com.solrazo.passenger.model.TagType;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;

import java.lang.ref.WeakReference;

/**
 * Defining how the tags implemented
 */

public class TagRepositoryImpl implements TagRepository
{
    /**
     * Held weakly; TagBookingActivity passes the application context.
     */
    private WeakReference<Context> contextRef;

    public TagRepositoryImpl(Context context)
    {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void checkConcurEnabled(ConcurCallback callback)
    {
        if (callback != null && contextRef.get() != null)
        {
            callback.onConcurResult(isConcurEnabled(contextRef.get()));
        }
    }

    @Override
    public void fetchTags(TagsCallback callback)
    {
        if (callback != null && contextRef.get() != null)
        {
            String jsonStr = PreferenceHelper.getPaxFeatureApiResponse(contextRef.get());
            PassengerFeatureResponse passengerFeatureResponse = PassengerFeatureResponse.fromJsonString(jsonStr);

            if (passengerFeatureResponse != null)
            {
                // The user group list is passed on as it is, possibly null or empty;
                // TagsLoadedCallback adds the personal tag and substitutes the business tag in
                // that case.
                callback.onTagsReceived(passengerFeatureResponse.getUserGroups());
            }
        }
    }

    @Override
    public void setConcurEnabled(boolean concurEnabled)
    {
        if (contextRef.get() != null)
        {
            PreferenceHelper.setConcurChecked(contextRef.get(), concurEnabled);
        }
    }

    @Override
    public String getTagName(int tagId)
    {
        // A negative id or a collected context returns null without reading preferences; otherwise
        // the first user group with the id supplies the name.
        if (contextRef.get() == null || tagId < 0)
        {
            return null;
        }

        String jsonStr = PreferenceHelper.getPaxFeatureApiResponse(contextRef.get());
        PassengerFeatureResponse passengerFeatureResponse = PassengerFeatureResponse.fromJsonString(jsonStr);

        if (passengerFeatureResponse != null && passengerFeatureResponse.getUserGroups() != null)
        {
            for (TagType tagType : passengerFeatureResponse.getUserGroups())
            {
                if (tagType.getId() == tagId)
                {
                    return tagType.getDisplayName();
                }
            }
        }

        return null;
    }

    public static boolean isConcurEnabled(Context context)
    {
        String jsonStr = PreferenceHelper.getPaxFeatureApiResponse(context);
        PassengerFeatureResponse passengerFeatureResponse = PassengerFeatureResponse.fromJsonString(jsonStr);
        // Concur counts as enabled only when the feature response allows it and the user's stored
        // choice is on; a null parse result gives false.
        return passengerFeatureResponse != null && passengerFeatureResponse.isConcur() && PreferenceHelper
            .isConcurChecked(context);
    }
}
