/*
 * Screen where the passenger picks the expense tag for a booking and enters an optional trip code
 * and memo, all of which are returned to the caller. start packs the inputs into the intent, and
 * onCreate rebuilds the selected tag from them and wires a TagListAdapter into the RecyclerView.
 * It then asks a TagPresenter backed by TagRepositoryImpl for the tags and the Concur state, which
 * come back through showTags and showConcurStatus. Taps in the list arrive at onTagSelected and
 * onConcurToggled, and finish sends the current tag and the adapter's stored text back as
 * RESULT_OK.
 */
package com.zalnonia.passenger.grabbiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.TagType;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class TagBookingActivity extends BaseActivity
    implements TagListAdapter.TagSelectionListener, TagContract.TagView
{
    private TagType selectedTag;
    private String tripCode;
    private String tripMemo;
    private TagListAdapter adapter;
    private TagContract.TagPresenterContract presenter;

    /**
     * Opens the screen for a result; the caller reads EXTRA_GROUP_ID, EXTRA_TAG, EXTRA_CODE and
     * EXTRA_DESCRIPTION from the returned data.
     */
    public static void start(Activity activity, int requestCode,
        int userGroupId, String tag, String tripCode, String tripMemo,
        boolean showConcur, boolean canEditTag)
    {
        Intent intent = new Intent(activity, TagBookingActivity.class);
        intent.putExtra("EXTRA_TAG_IN", tag);
        intent.putExtra("EXTRA_CODE_IN", tripCode);
        intent.putExtra("EXTRA_MEMO_IN", tripMemo);
        intent.putExtra("EXTRA_USER_GROUP_ID", userGroupId);
        intent.putExtra("EXTRA_SHOW_CONCUR", showConcur);
        intent.putExtra("EXTRA_CHANGE_TAG", canEditTag);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.nothing);
    }

    @Override
    protected Object createEventSubscriber()
    {
        return null;
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_booking);
        setupToolbar();

        Intent intent = getIntent();
        selectedTag = new TagType();
        // A missing group id defaults to 0, which makes TagListAdapter.selectTag first try to
        // match the tag by display name.
        selectedTag.setId(intent.getIntExtra("EXTRA_USER_GROUP_ID", 0));
        selectedTag.setDisplayName(intent.getStringExtra("EXTRA_TAG_IN"));

        tripCode = intent.getStringExtra("EXTRA_CODE_IN");
        tripMemo = intent.getStringExtra("EXTRA_MEMO_IN");

        boolean showConcur = intent.getBooleanExtra("EXTRA_SHOW_CONCUR", false);
        // Editing is allowed unless the caller explicitly passes false.
        boolean canChangeTag = intent.getBooleanExtra("EXTRA_CHANGE_TAG", true);

        RecyclerView tabsView = (RecyclerView) findViewById(R.id.tags);
        tabsView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TagListAdapter(showConcur, canChangeTag, this);
        tabsView.setAdapter(adapter);

        // Turning off change animations makes notifyItemChanged rebind rows in place instead of
        // cross-fading them, so the adapter's own expand and collapse animations run on the
        // visible row.
        RecyclerView.ItemAnimator itemAnimator = tabsView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        presenter = new TagPresenter(this, new TagRepositoryImpl(getApplicationContext()));
        // When the tag is locked, the list holds only the incoming tag instead of the fetched
        // ones; the Concur state is loaded in both cases.
        if (canChangeTag)
        {
            presenter.loadTags();
            presenter.loadConcurStatus();
        }
        else
        {
            List<TagType> tagTypes = new ArrayList<>();
            tagTypes.add(selectedTag);
            showTags(tagTypes);
            presenter.loadConcurStatus();
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void finish()
    {
        // The result is set before super.finish so that it reaches the caller. Every exit through
        // finish, including the default back press, returns RESULT_OK with the current selection.
        returnResult(selectedTag, adapter.getSelectedTripCode(), adapter.getSelectedTripDescription());
        KeyboardUtils.hideKeyboard(this);
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
    }

    private void returnResult(TagType tagType, String tripCode, String tripMemo)
    {
        Intent resultData = new Intent();
        resultData.putExtra("EXTRA_GROUP_ID", tagType.getId());
        resultData.putExtra("EXTRA_TAG", tagType.getDisplayName());
        resultData.putExtra("EXTRA_CODE", tripCode);
        resultData.putExtra("EXTRA_DESCRIPTION", tripMemo);

        setResult(RESULT_OK, resultData);
    }

    @Override
    public void onTagSelected(TagType selectedTag)
    {
        this.selectedTag = selectedTag;
    }

    @Override
    public void onConcurToggled(boolean enabled)
    {
        presenter.setConcurEnabled(enabled);
    }

    @Override
    public void showTags(List<TagType> tags)
    {
        adapter.setTags(tags);
        // Tags must be set before selectTag, because setTags recreates the code and memo arrays
        // that selectTag fills with the incoming trip code and memo.
        adapter.selectTag(selectedTag, tripCode, tripMemo);
    }

    @Override
    public void showConcurStatus(boolean concurEnabled)
    {
        adapter.setConcurChecked(concurEnabled);
    }
}
