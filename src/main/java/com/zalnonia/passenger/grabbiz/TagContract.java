/*
 * Pairs the view and presenter interfaces of the tag screen: the presenter loads tags and the
 * Concur state and saves the Concur choice, and the view displays what it is given.
 */
package com.zalnonia.passenger.grabbiz;

import com.solrazo.passenger.model.TagType;

import java.util.List;

public interface TagContract
{
    interface TagView
    {
        void showTags(List<TagType> tags);

        void showConcurStatus(boolean loadConcurStatus);
    }

    interface TagPresenterContract
    {
        void loadTags();

        void loadConcurStatus();

        void setConcurEnabled(boolean concurEnabled);
    }
}
