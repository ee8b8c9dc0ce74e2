package com.zalnonia.passenger.wallet.main;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * After a single-item change at positionStart, shifts the headers' card positions and rebuilds the
 * header map.
 */
class HeaderShiftObserver extends RecyclerView.AdapterDataObserver {
    final CreditCardAdapter adapter;

    HeaderShiftObserver(CreditCardAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        if (itemCount == 1) { // only single-item changes shift the headers
            // positionStart is a card position (CreditCardListActivity.removeCardAt); the removed
            // card's row is read from the header map before the loop shifts it.
            int removedRow = adapter.cardToAdapterPosition(positionStart);
            List<CreditCardAdapter.SectionHeader> headerList = new ArrayList<>();
            for (int i = 0; i < adapter.headers.size(); ++i) {
                int pos = adapter.headers.keyAt(i);
                CreditCardAdapter.SectionHeader header = adapter.headers.get(pos);
                // Headers after positionStart move up one card. The neighbour test reads the old
                // header map, because setHeaders runs only after the loop.
                if (header.cardPosition > positionStart) {
                    header.cardPosition -= itemCount;
                }
                if(pos == removedRow - itemCount && adapter.isHeader(removedRow - itemCount) && adapter.isHeader(removedRow + itemCount)) //drop the header above when both neighbours are headers
                    continue;
                headerList.add(header);
            }
            // Adapter positions are recomputed from the shifted card positions.
            adapter.setHeaders(headerList);
            super.onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
