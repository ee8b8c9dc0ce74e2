/*
 * Callback that receives the ShareChannel of a clicked share item.
 */
package com.zalnonia.passenger.referral.view;

import com.zalnonia.passenger.referral.ShareChannel;

public interface OnItemClickListener {

    public void onItemClick(ShareChannel channel);
}
