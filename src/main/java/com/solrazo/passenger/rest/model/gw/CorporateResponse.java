/*
 * Holds the corporate list returned with the base response and answers two questions about it:
 * whether it has any entries, and which entry carries a given id.
 */
package com.solrazo.passenger.rest.model.gw;

import android.text.TextUtils;

import com.solrazo.passenger.rest.model.DefaultResponse;

import java.util.List;

public class CorporateResponse extends DefaultResponse {

    private List<Corporate> corporateList;

    public List<Corporate> getCorporateList() {
        return corporateList;
    }

    public void setCorporateList(List<Corporate> corporateList) {
        this.corporateList = corporateList;
    }

    public boolean isCorporateUser() {
        return corporateList != null && corporateList.isEmpty() == false;
    }

    public Corporate getTaggedCorporateById(String taggedCorporateId) {
        // Returns null for a null or empty id, a null list or no match; null entries are skipped,
        // and when ids repeat the first match wins.
        if (TextUtils.isEmpty(taggedCorporateId) == false && corporateList != null) {
            for (Corporate corporate : corporateList) {
                if (corporate != null) {
                    if (taggedCorporateId.equals(corporate.getId())) {
                        return corporate;
                    }
                }
            }
        }
        return null;
    }

}
