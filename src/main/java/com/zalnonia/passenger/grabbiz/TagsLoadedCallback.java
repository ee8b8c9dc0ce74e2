/*
 * Repository callback that builds the list shown on the tag screen and hands it to the presenter's
 * view, if the view still exists.
 */
package com.zalnonia.passenger.grabbiz;

import com.solrazo.passenger.model.TagType;

import java.util.ArrayList;
import java.util.List;

class TagsLoadedCallback implements TagRepository.TagsCallback
{
    final TagPresenter presenter;

    TagsLoadedCallback(final TagPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onTagsReceived(List<TagType> list)
    {
        TagContract.TagView view = presenter.viewRef.get();

        if (view != null)
        {
            // Personal tag first, then the user groups or the default business tag
            List<TagType> combinedList = new ArrayList<>();
            combinedList.add(TagType.getPersonalTag());

            // Null and empty lists are treated the same. Two user groups give a three-row list,
            // while none give only the personal and business tags.
            boolean hasUserGroup = list != null && list.size() > 0;
            if (hasUserGroup)
            {
                combinedList.addAll(list);
            }
            else
            {
                combinedList.add(TagType.getBusinessTag());
            }
            view.showTags(combinedList);
        }
    }
}
