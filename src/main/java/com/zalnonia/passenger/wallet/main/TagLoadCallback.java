/*
 * Stores the tags delivered by the tag repository on the presenter, where the next showCards reads
 * them to name section headers; it triggers no redraw itself.
 */
package com.zalnonia.passenger.wallet.main;

import com.solrazo.passenger.model.TagType;
import com.zalnonia.passenger.grabbiz.TagRepository;

import java.util.List;

class TagLoadCallback implements TagRepository.TagsCallback {
    final CardListPresenterImpl presenter;

    TagLoadCallback(CardListPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTagsReceived(List<TagType> list) {
        presenter.tagTypes = list;
    }
}
