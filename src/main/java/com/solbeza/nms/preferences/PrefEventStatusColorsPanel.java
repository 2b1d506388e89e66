/*
 * Keeps a working copy of eight colours, a background and a foreground for each of four statuses,
 * in two parallel arrays indexed by the STATUS_ constants. The copy is loaded from Preferences
 * when the page is built, and it is written back only by applyPreferencesSetting. Each status row
 * has a sample label that showColors repaints from the arrays after every change. A button click
 * either restores the defaults or opens a modal colour dialog for the matching row and side.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicColorChooserUI;

/**
 * The Status Colors page: background and foreground colour of the OK, warning, error and normal
 * status rows of the event list. Picked colours are held here until applied.
 */
public class PrefEventStatusColorsPanel extends PreferenceContentPanel implements ActionListener {
	/**
	 * These indexes address background, foreground, every per-row widget array and STATUS_KEYS, so
	 * their order must match STATUS_KEYS. STATUS_COUNT sizes the arrays and bounds every loop.
	 */
	private static final int STATUS_OK = 0;
	private static final int STATUS_WARNING = 1;
	private static final int STATUS_ERROR = 2;
	private static final int STATUS_NORMAL = 3;
	private static final int STATUS_COUNT = 4;
	/**
	 * Each key is used twice: with a colon as the row label, and bare as the sample text.
	 */
	private static final String[] STATUS_KEYS = {"status_ok", "status_warning", "status_error", "status_normal"};

	private Preferences preferences;

	/**
	 * Entry i is the pending background of the status with index i; foreground runs parallel to
	 * it.
	 */
	private Color[] background = new Color[STATUS_COUNT];
	private Color[] foreground = new Color[STATUS_COUNT];

	private JLabel jLabelSection;
	private JLabel[] jLabelStatus = new JLabel[STATUS_COUNT];
	private JLabel[] jLabelSample = new JLabel[STATUS_COUNT];
	private JButton[] jButtonBackground = new JButton[STATUS_COUNT];
	private JButton[] jButtonForeground = new JButton[STATUS_COUNT];
	private JButton jButtonResetDefault;

	/**
	 * Widgets are built before the values are loaded, because showColors paints labels that must
	 * already exist. Any exception is printed and the page is left as far as it got.
	 */
	public PrefEventStatusColorsPanel(Preferences preferences){
		this.preferences = preferences;
		try{
			initComponents();
			loadPreferencesSetting();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		// The rows are stacked in a vertical Box placed at NORTH, so they keep their fixed heights
		// instead of stretching over the page.
		jPanelContent.setLayout(new BorderLayout());
		Box box = Box.createVerticalBox();

		jLabelSection = new JLabel();
		box.add(createSectionRow(jLabelSection));
		for (int i = 0; i < STATUS_COUNT; i++){
			jLabelStatus[i] = new JLabel();
			setFixedSize(jLabelStatus[i], 120, 20);
			jLabelSample[i] = new JLabel();
			// A JLabel paints its background only when it is opaque; without this line the sample
			// would show only the foreground colour.
			jLabelSample[i].setOpaque(true);
			jLabelSample[i].setHorizontalAlignment(JLabel.CENTER);
			jLabelSample[i].setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			setFixedSize(jLabelSample[i], 140, 20);
			jButtonBackground[i] = new JButton();
			jButtonBackground[i].addActionListener(this);
			setFixedSize(jButtonBackground[i], 130, 20);
			jButtonForeground[i] = new JButton();
			jButtonForeground[i].addActionListener(this);
			setFixedSize(jButtonForeground[i], 130, 20);
			box.add(createRow(jLabelStatus[i], jLabelSample[i], jButtonBackground[i], jButtonForeground[i]));
		}
		jButtonResetDefault = new JButton();
		jButtonResetDefault.addActionListener(this);
		box.add(Box.createVerticalStrut(20));
		box.add(createRow(jButtonResetDefault));

		jPanelContent.add(box, BorderLayout.NORTH);
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("status_color"));
		jLabelSection.setText(NMSResource.getUIString("status_color"));
		for (int i = 0; i < STATUS_COUNT; i++){
			// actionPerformed reuses this label text, colon included, as the start of the colour
			// dialog's title.
			jLabelStatus[i].setText(NMSResource.getUIString(STATUS_KEYS[i]) + ":");
			jLabelSample[i].setText(NMSResource.getUIString(STATUS_KEYS[i]));
			jButtonBackground[i].setText(NMSResource.getUIString("background") + "...");
			jButtonForeground[i].setText(NMSResource.getUIString("foreground") + "...");
		}
		jButtonResetDefault.setText(NMSResource.getUIString("reset_to_defaults"));
	}

	/**
	 * Only references are copied. Color objects are immutable, so a later pick replaces an array
	 * entry and never alters the objects held by Preferences.
	 */
	private void loadPreferencesSetting(){
		background[STATUS_OK] = preferences.eventOkStatusBG;
		foreground[STATUS_OK] = preferences.eventOkStatusFG;
		background[STATUS_WARNING] = preferences.eventWarningStatusBG;
		foreground[STATUS_WARNING] = preferences.eventWarningStatusFG;
		background[STATUS_ERROR] = preferences.eventErrorStatusBG;
		foreground[STATUS_ERROR] = preferences.eventErrorStatusFG;
		background[STATUS_NORMAL] = preferences.eventNormalStatusBG;
		foreground[STATUS_NORMAL] = preferences.eventNormalStatusFG;
		showColors();
	}

	/**
	 * Only the working arrays and the samples change here; Preferences keeps its values until
	 * applyPreferencesSetting runs.
	 */
	private void reset2Defaults(){
		background[STATUS_OK] = Preferences.EVENT_OK_STATUS_BG;
		foreground[STATUS_OK] = Preferences.EVENT_OK_STATUS_FG;
		background[STATUS_WARNING] = Preferences.EVENT_WARNING_STATUS_BG;
		foreground[STATUS_WARNING] = Preferences.EVENT_WARNING_STATUS_FG;
		background[STATUS_ERROR] = Preferences.EVENT_ERROR_STATUS_BG;
		foreground[STATUS_ERROR] = Preferences.EVENT_ERROR_STATUS_FG;
		background[STATUS_NORMAL] = Preferences.EVENT_NORMAL_STATUS_BG;
		foreground[STATUS_NORMAL] = Preferences.EVENT_NORMAL_STATUS_FG;
		showColors();
	}

	/**
	 * Called after every load, reset and pick, so each sample always shows the pair that apply
	 * would store.
	 */
	private void showColors(){
		for (int i = 0; i < STATUS_COUNT; i++){
			jLabelSample[i].setBackground(background[i]);
			jLabelSample[i].setForeground(foreground[i]);
		}
	}

	/**
	 * Colours come only from the colour chooser, so there is nothing that can be wrong.
	 */
	public boolean checkPreferencesSetting(){
		return true;
	}

	/**
	 * All eight colours are written back, including those the user did not change.
	 */
	public void applyPreferencesSetting(){
		preferences.eventOkStatusBG = background[STATUS_OK];
		preferences.eventOkStatusFG = foreground[STATUS_OK];
		preferences.eventWarningStatusBG = background[STATUS_WARNING];
		preferences.eventWarningStatusFG = foreground[STATUS_WARNING];
		preferences.eventErrorStatusBG = background[STATUS_ERROR];
		preferences.eventErrorStatusFG = foreground[STATUS_ERROR];
		preferences.eventNormalStatusBG = background[STATUS_NORMAL];
		preferences.eventNormalStatusFG = foreground[STATUS_NORMAL];
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		// Reset returns early; any other source falls through to the row loop.
		if (source == jButtonResetDefault){
			reset2Defaults();
			return;
		}
		// Each button is a distinct object, so at most one branch matches. A null from chooseColor
		// means the dialog was cancelled, and the old colour is kept.
		for (int i = 0; i < STATUS_COUNT; i++){
			if (source == jButtonBackground[i]){
				Color c = chooseColor(jLabelStatus[i].getText() + " " + NMSResource.getUIString("background"), background[i]);
				if (c != null){
					background[i] = c;
				}
			}else if (source == jButtonForeground[i]){
				Color c = chooseColor(jLabelStatus[i].getText() + " " + NMSResource.getUIString("foreground"), foreground[i]);
				if (c != null){
					foreground[i] = c;
				}
			}
		}
		// All four samples are repainted even when the dialog was cancelled.
		showColors();
	}

	/**
	 * The colour dialog; null when cancelled. Substance's own chooser panels do not build on
	 * Java 9 and later, so the chooser keeps Swing's basic look.
	 */
	private Color chooseColor(String title, Color initial){
		// The JColorChooser constructor calls updateUI, so this override installs
		// BasicColorChooserUI from the start and again on any later look-and-feel update.
		final JColorChooser chooser = new JColorChooser(initial){
			public void updateUI(){
				setUI(new BasicColorChooserUI());
			}
		};
		// A one-element array lets the anonymous OK listener pass the colour out, since a captured
		// local variable cannot be reassigned.
		final Color[] picked = new Color[1];
		// The dialog is modal, so setVisible blocks until it closes. Only OK fills picked; the
		// cancel listener is null, so cancelling or closing the window leaves null.
		JColorChooser.createDialog(this, title, true, chooser, new ActionListener(){
			public void actionPerformed(ActionEvent e){
				picked[0] = chooser.getColor();
			}
		}, null).setVisible(true);
		return picked[0];
	}
}
