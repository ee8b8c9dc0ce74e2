/*
 * Orders section headers by ascending card position, with equal positions comparing as 0, which is
 * the order setHeaders needs to number header rows; elements that are not SectionHeader throw
 * ClassCastException.
 */
package com.zalnonia.passenger.wallet.main;

import java.util.Comparator;

class SectionHeaderComparator implements Comparator {
    final CreditCardAdapter adapter;

    SectionHeaderComparator(CreditCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareCardPositions((CreditCardAdapter.SectionHeader) lhs, (CreditCardAdapter.SectionHeader) rhs);
    }

    public int compareCardPositions(CreditCardAdapter.SectionHeader lhs, CreditCardAdapter.SectionHeader rhs) {
        return lhs.cardPosition == rhs.cardPosition ? 0 : lhs.cardPosition < rhs.cardPosition ? -1 : 1;
    }
}
