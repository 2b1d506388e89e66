package com.solbeza.nms.map.dialog;

import javax.swing.SpinnerListModel;

/**
 * Spinner list that wraps around: after the last value comes the first, and before the first
 * the last.
 */
public class CyclingSpinnerListModel extends SpinnerListModel {

    public CyclingSpinnerListModel(Object[] values) {
        super(values);
    }

    @Override
    public Object getNextValue() {
        Object value = super.getNextValue();
        return (value == null) ? getList().get(0) : value;
    }

    @Override
    public Object getPreviousValue() {
        Object value = super.getPreviousValue();
        return (value == null) ? getList().get(getList().size() - 1) : value;
    }
}
