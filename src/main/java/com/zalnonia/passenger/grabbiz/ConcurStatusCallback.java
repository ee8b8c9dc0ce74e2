/*
 * Repository callback that passes the Concur state to the presenter's view, and does nothing if
 * the weakly held view has been collected.
 */
package com.zalnonia.passenger.grabbiz;

class ConcurStatusCallback implements TagRepository.ConcurCallback
{
    final TagPresenter presenter;

    ConcurStatusCallback(final TagPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onConcurResult(boolean loadConcurStatus)
    {
        TagContract.TagView view = presenter.viewRef.get();
        if (view != null)
        {
            view.showConcurStatus(loadConcurStatus);
        }
    }
}
