/*
 * Listens to a table's selection model and, once a change settles, stores the selected row indices
 * in JetAllDevicePanel's static dev_table_selection and sets selected to 0 or 1. When
 * led_signal_on is 1, it also records the selection for JetPort models and asks the panel to
 * refresh LED signaling. The one-argument constructor leaves mf unset.
 */
package com.solbeza.nms.jetview.MyTable;

import com.solbeza.nms.jetview.Utility.SolbezaFamily;
import com.solbeza.nms.map.JetAllDevicePanel;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Table device selection event handler.
 *
 */
public class MyTableSelection implements ListSelectionListener {
	ListSelectionModel model;

	JetAllDevicePanel mf;

	public MyTableSelection(ListSelectionModel m) {
		model = m;
	}

	public MyTableSelection(ListSelectionModel m, JetAllDevicePanel jetAllDevicePanel) {
		model = m;
		mf = jetAllDevicePanel;
	}

	public void valueChanged(ListSelectionEvent lse) {
		// Events fired during an ongoing drag are ignored, so the work runs once per completed
		// change.
		if (!lse.getValueIsAdjusting()) {
			StringBuffer buf = new StringBuffer();
			// Find out which indexes are selected.
			JetAllDevicePanel.dev_table_selection = getSelectedIndices(model.getMinSelectionIndex(),
					model.getMaxSelectionIndex());
			if (JetAllDevicePanel.dev_table_selection.length == 0) {
				buf.append("none");
				JetAllDevicePanel.selected = 0;
			} else {
				for (int i = 0; i < JetAllDevicePanel.dev_table_selection.length - 1; i++) {
					buf.append(JetAllDevicePanel.dev_table_selection[i]);
					buf.append(", ");
				}
				/* now we can support multiselect */
				if (JetAllDevicePanel.led_signal_on == 1 &&
						SolbezaFamily.isJetPortSeries((mf.jAllDeviceTableModel.getValueAt(
						JetAllDevicePanel.dev_table_selection[JetAllDevicePanel.dev_table_selection.length - 1], 1)
								.toString()))) {
					// Only the model of the last selected row is checked, yet the whole selection
					// is stored.
					JetAllDevicePanel.jetport_signal_list = getSelectedIndices(model.getMinSelectionIndex(),
							model.getMaxSelectionIndex());
				}
				buf.append(JetAllDevicePanel.dev_table_selection[JetAllDevicePanel.dev_table_selection.length - 1]);
				JetAllDevicePanel.selected = 1;
			}
			if (JetAllDevicePanel.led_signal_on == 1) {
				mf.doLEDSignalOnStatus();
			}
		}
		return;
	}

	/**
	 * Scans from min to max and keeps the indices that are still selected, so rows 2 and 5
	 * selected give {2, 5}; a bound of -1 means nothing is selected.
	 */
	protected int[] getSelectedIndices(int start, int stop) {
		if (start == -1 || stop == -1)
			return new int[] {};
		int[] candidates = new int[stop - start + 1];
		int index = 0;
		for (int i = start; i <= stop; i++) {
			if (model.isSelectedIndex(i)) {
				candidates[index++] = i;
			}
		}
		int[] selectedIndices = new int[index];
		System.arraycopy(candidates, 0, selectedIndices, 0, index);
		return selectedIndices;
	}

}
