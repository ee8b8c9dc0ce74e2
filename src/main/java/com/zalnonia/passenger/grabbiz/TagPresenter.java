/*
 * Presenter that forwards each request to the repository and wraps the results in
 * TagsLoadedCallback or ConcurStatusCallback. The view is held through a WeakReference, which
 * those callbacks read so that they do nothing once the view is gone.
 */
package com.zalnonia.passenger.grabbiz;

import java.lang.ref.WeakReference;

public class TagPresenter implements TagContract.TagPresenterContract
{
    private TagRepository repository;

    WeakReference<TagContract.TagView> viewRef;

    public TagPresenter(TagContract.TagView view, TagRepository repository)
    {
        viewRef = new WeakReference<TagContract.TagView>(view);
        this.repository = repository;
    }

    @Override
    public void loadTags()
    {
        repository.fetchTags(new TagsLoadedCallback(this));
    }

    @Override
    public void loadConcurStatus()
    {
        repository.checkConcurEnabled(new ConcurStatusCallback(this));
    }

    @Override
    public void setConcurEnabled(boolean concurEnabled)
    {
        repository.setConcurEnabled(concurEnabled);
    }
}
