/*
 * Lists the device models and their map icons from the device icon table, and adds, replaces or
 * removes rows. Add and Edit read a picture with ImageIO and scale it to
 * DEFAULT_DEVICE_ICON_DIMENSION with MapUtils.smartResizeImage. Every change is written through
 * preferences.jdbDeviceIcon, followed by a call to preferenceFrame.updatePrefDeviceIcon. The table
 * shows the model, a small copy of the stored icon and the file name, and only
 * loadDeviceIconFromDb refills it.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.jetdb.JetDbDeviceIcon;
import com.solbeza.nms.map.util.MapUtils;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * The Device Icon page: the map icon of each device model, kept in the device icon table. Changes
 * are written at once; PreferencesFrame has the service and the map reload the icons.
 */
public class PrefDeviceIconPanel extends PreferenceContentPanel implements ActionListener {
	/**
	 * Icons in the table are scaled to this square size; rows are 4 pixels taller to leave a
	 * margin.
	 */
	private static final int TABLE_ICON_SIZE = 32;

	private PreferencesFrame preferenceFrame;
	private Preferences preferences;

	private DefaultTableModel tableModelIcons;
	private JTable jTableIcons;
	private JButton jButtonAdd;
	private JButton jButtonChange;
	private JButton jButtonRemove;

	public PrefDeviceIconPanel(PreferencesFrame preferenceFrame, Preferences preferences){
		this.preferenceFrame = preferenceFrame;
		this.preferences = preferences;
		try{
			initComponents();
			loadDeviceIconFromDb();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		setTitle(NMSResource.getUIString("device_icon"));
		jPanelContent.setLayout(new BorderLayout());

		tableModelIcons = new DefaultTableModel(new Object[0][0], new Object[] {NMSResource.getUIString("model"),
				NMSResource.getUIString("icon"), NMSResource.getUIString("file")}){
			public boolean isCellEditable(int row, int column){
				// Cells are read-only; every change goes through the buttons.
				return false;
			}
			public Class getColumnClass(int column){
				// Column 1 is declared as ImageIcon so that JTable's default renderer draws the
				// icon instead of its text.
				return column == 1 ? ImageIcon.class : String.class;
			}
		};
		jTableIcons = new JTable(tableModelIcons);
		jTableIcons.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableIcons.setRowHeight(TABLE_ICON_SIZE + 4);
		jTableIcons.getTableHeader().setReorderingAllowed(false);

		jButtonAdd = new JButton(NMSResource.getUIString("add"));
		jButtonAdd.addActionListener(this);
		jButtonChange = new JButton(NMSResource.getUIString("edit"));
		jButtonChange.addActionListener(this);
		jButtonRemove = new JButton(NMSResource.getUIString("delete"));
		jButtonRemove.addActionListener(this);

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(new JLabel(NMSResource.getUIString("device_icon"))));
		box.add(createRow(jButtonAdd, jButtonChange, jButtonRemove));
		jPanelContent.add(box, BorderLayout.NORTH);
		jPanelContent.add(new JScrollPane(jTableIcons), BorderLayout.CENTER);
	}

	/**
	 * Refills the table; the IMAGE column holds a serialized ImageIcon.
	 */
	public void loadDeviceIconFromDb(){
		// The rows are cleared first so that a reload never duplicates them; a null result set
		// leaves the table empty.
		tableModelIcons.setRowCount(0);
		ResultSet rs = preferences.jdbDeviceIcon.getAllRowsFromDeviceIconTb();
		if (rs == null){
			return;
		}
		try{
			while (rs.next()){
				ImageIcon icon = null;
				// By position in the result set, column 5 is the image, 2 the model and 3 the file
				// name.
				Blob image = rs.getBlob(5);
				if (image != null){
					try{
						ObjectInputStream ois = new ObjectInputStream(image.getBinaryStream());
						try{
							// The stored object is read as a serialized ImageIcon. Closing in
							// finally releases the stream even when reading fails.
							icon = (ImageIcon)ois.readObject();
						}finally{
							ois.close();
						}
						// Rescaled to 32 × 32 for display only, without keeping the aspect ratio.
						icon = new ImageIcon(icon.getImage().getScaledInstance(TABLE_ICON_SIZE, TABLE_ICON_SIZE, Image.SCALE_SMOOTH));
					}catch (Exception ex){
						ex.printStackTrace();
						// A row whose image cannot be read still appears, with an empty icon cell.
						icon = null;
					}
				}
				tableModelIcons.addRow(new Object[] {rs.getString(2), icon, rs.getString(3)});
			}
		}catch (Exception e){
			// An error partway through keeps the rows added so far; the result set is closed
			// either way.
			e.printStackTrace();
		}finally{
			try{
				rs.close();
			}catch (SQLException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for a picture and returns its file, or null when none was read.
	 */
	private File chooseImageFile(){
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("(*.png, *.gif, *.jpg, *.bmp)", "png", "gif", "jpg", "jpeg", "bmp"));
		if (chooser.showOpenDialog(preferenceFrame) != JFileChooser.APPROVE_OPTION){
			return null;
		}
		return chooser.getSelectedFile();
	}

	/**
	 * Reads the picture at the size every device icon is stored with, or null if unreadable.
	 */
	private ImageIcon readIcon(File file){
		BufferedImage image = null;
		try{
			image = ImageIO.read(file);
		}catch (IOException e){
			e.printStackTrace();
		}
		if (image == null){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_unsupported_image_format"));
			return null;
		}
		// smartResizeImage keeps the aspect ratio, so a non-square picture is stored smaller on
		// one side. Example: a 200 × 100 picture fitted into 48 × 48 takes scale min(0.24, 0.48) =
		// 0.24 and becomes 48 × 24.
		return new ImageIcon(MapUtils.smartResizeImage(new ImageIcon(image), Preferences.DEFAULT_DEVICE_ICON_DIMENSION));
	}

	private String getSelectedModel(){
		int row = jTableIcons.getSelectedRow();
		if (row < 0){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_not_select_item"));
			return null;
		}
		// The model name is read from column 0 of the selected row.
		return tableModelIcons.getValueAt(row, 0).toString();
	}

	private void addIcon(){
		String model = JOptionPane.showInputDialog(this, NMSResource.getUIString("model") + ":");
		// null means the prompt was cancelled, so the method leaves silently; a blank name is
		// refused with a message.
		if (model == null){
			return;
		}
		if (model.trim().length() == 0){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_name_empty"));
			return;
		}
		File file = chooseImageFile();
		ImageIcon icon = file == null ? null : readIcon(file);
		// Stops silently after a cancelled chooser; for an unreadable file, readIcon has already
		// shown the message.
		if (icon == null){
			return;
		}
		// The trimmed model is the key of the row. The file name and full path are stored next to
		// the scaled icon.
		int result = preferences.jdbDeviceIcon.addRow2DeviceIconTb(model.trim(), file.getName(), file.getAbsolutePath(), icon);
		if (result == JetDbDeviceIcon.ENTRY_IS_EXISTED){
			Preferences.showMessage(this, 1, model.trim() + " " + NMSResource.getUIString("emsg_name_is_existed"));
		}else if (result != JetDbDeviceIcon.ENTRY_ADD_SUCCESS){
			Preferences.showMessage(this, 1, NMSResource.getUIString("save") + NMSResource.getUIString("emsg_failed"));
		}
		// Reached after every write attempt, including a duplicate or failed one.
		preferenceFrame.updatePrefDeviceIcon();
	}

	private void changeIcon(){
		String model = getSelectedModel();
		// A missing selection skips the chooser. Each step passes null on to the next, so the
		// single check on icon covers all three.
		File file = model == null ? null : chooseImageFile();
		ImageIcon icon = file == null ? null : readIcon(file);
		if (icon == null){
			return;
		}
		if (preferences.jdbDeviceIcon.updateRow2DeviceIconTb(model, file.getName(), file.getAbsolutePath(), icon) != JetDbDeviceIcon.ENTRY_ADD_SUCCESS){
			Preferences.showMessage(this, 1, NMSResource.getUIString("save") + NMSResource.getUIString("emsg_failed"));
		}
		preferenceFrame.updatePrefDeviceIcon();
	}

	private void removeIcon(){
		String model = getSelectedModel();
		if (model == null){
			return;
		}
		// The standard model's row is refused before any confirmation is asked.
		if (model.equals(Preferences.DEFAULT_STANDATD_DEVICE_MODEL_NAME)){
			Preferences.showMessage(this, 2, NMSResource.getUIString("emsg_default_icon_not_removed"));
			return;
		}
		if (JOptionPane.showConfirmDialog(this, NMSResource.getUIString("emsg_remove_question") + " " + model,
				NMSResource.getUIString("delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION){
			return;
		}
		preferences.jdbDeviceIcon.removeRowFromDeviceIconTb(model);
		preferenceFrame.updatePrefDeviceIcon();
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == jButtonAdd){
			addIcon();
		}else if (source == jButtonChange){
			changeIcon();
		}else if (source == jButtonRemove){
			removeIcon();
		}
	}
}
