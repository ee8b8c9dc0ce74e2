/*
 * Interface for the tag data source: tags and the Concur state are delivered through callbacks,
 * while the Concur choice is saved and a tag name is looked up by id directly.
 */
package com.zalnonia.passenger.grabbiz;

import com.solrazo.passenger.model.TagType;

import java.util.List;

/**
 * Defining what the capability for the Tag implementation
 */
public interface TagRepository
{
    interface TagsCallback
    {
        void onTagsReceived(List<TagType> list);
    }

    interface ConcurCallback
    {
        void onConcurResult(boolean loadConcurStatus);
    }

    void checkConcurEnabled(ConcurCallback callback);

    void fetchTags(TagsCallback callback);

    void setConcurEnabled(boolean concurEnabled);

    String getTagName(int tagId);
}
