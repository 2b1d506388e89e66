/*
 * Lets the user pick a picture file, shows a scaled preview, and applies either that picture or
 * the bundled default to Preferences. Browse reads the file into selectedImage and enables Apply.
 * Apply hands that picture to applyImage, while Default loads the bundled image, clears the
 * selection and applies it at once. applyImage stores the file names in Preferences, calls
 * updateDesktopBgPref, previews the result from mapBackgroundImage and repaints every open frame.
 * Both kinds of picture pass through toRgbImage first.
 */
package com.solbeza.nms.preferences;

import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The Background Image page: picks the picture drawn behind the topology map. Apply and Default
 * take effect at once through Preferences.updateDesktopBgPref, which also keeps the picture for
 * the next start.
 */
public class PrefDesktopBgPanel extends PreferenceContentPanel implements ActionListener {
	private static final int PREVIEW_WIDTH = 320;
	/**
	 * The preview keeps the aspect ratio of the default background size in integer arithmetic: a
	 * default of 800 × 600 would give 320 × 600 / 800 = 240.
	 */
	private static final int PREVIEW_HEIGHT = PREVIEW_WIDTH * Preferences.DEFAULT_BACKGROUND_DIMENSION.height
			/ Preferences.DEFAULT_BACKGROUND_DIMENSION.width;

	private PreferencesFrame preferenceFrame;
	private Preferences preferences;
	/** The picture chosen with Browse, not yet applied. */
	private ImageIcon selectedImage;
	/**
	 * The last file read successfully, from which applyImage takes the stored names. It is also
	 * the start of the next chooser; null at first gives the chooser its default folder.
	 */
	private File selectedFile;

	private JLabel[] jLabel = new JLabel[2];
	private JLabel jLabelPreview;
	private JTextField jTextFieldFile;
	private JButton jButtonBrowse;
	private JButton jButtonApply;
	private JButton jButtonDefault;

	public PrefDesktopBgPanel(PreferencesFrame preferenceFrame, Preferences preferences){
		this.preferenceFrame = preferenceFrame;
		this.preferences = preferences;
		try{
			initComponents();
			// Shows the picture now in use before anything is chosen.
			showPreview(preferences.mapBackgroundImage);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		jPanelContent.setLayout(new BorderLayout());
		jLabel[0] = new JLabel();
		jLabel[1] = new JLabel();
		setFixedSize(jLabel[1], 80, 20);
		jLabelPreview = new JLabel();
		jLabelPreview.setHorizontalAlignment(JLabel.CENTER);
		jLabelPreview.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		// The one-pixel border takes a pixel on each side, hence the + 2.
		setFixedSize(jLabelPreview, PREVIEW_WIDTH + 2, PREVIEW_HEIGHT + 2);
		jTextFieldFile = new JTextField();
		// Read-only, so the text changes only through Browse or Default: it shows selectedFile or
		// is empty.
		jTextFieldFile.setEditable(false);
		setFixedSize(jTextFieldFile, 240, 20);
		jButtonBrowse = new JButton();
		jButtonBrowse.addActionListener(this);
		jButtonApply = new JButton();
		jButtonApply.addActionListener(this);
		// Apply stays disabled until Browse has read a picture.
		jButtonApply.setEnabled(false);
		jButtonDefault = new JButton();
		jButtonDefault.addActionListener(this);

		Box box = Box.createVerticalBox();
		box.add(createSectionRow(jLabel[0]));
		box.add(createRow(jLabelPreview));
		box.add(createRow(jLabel[1], jTextFieldFile, jButtonBrowse));
		box.add(createRow(jButtonApply, jButtonDefault));
		jPanelContent.add(box, BorderLayout.NORTH);
		setCurrentLocale();
	}

	public void setCurrentLocale(){
		setTitle(NMSResource.getUIString("background_image"));
		jLabel[0].setText(NMSResource.getUIString("background_image"));
		jLabel[1].setText(NMSResource.getUIString("file") + ":");
		jButtonBrowse.setText(NMSResource.getUIString("browse") + "...");
		jButtonApply.setText(NMSResource.getUIString("apply"));
		jButtonDefault.setText(NMSResource.getUIString("default"));
	}

	private void showPreview(ImageIcon image){
		// A missing picture, or one with a size of zero or less, clears the preview instead of
		// being scaled.
		if (image == null || image.getIconWidth() <= 0 || image.getIconHeight() <= 0){
			jLabelPreview.setIcon(null);
			return;
		}
		// Scaled to exactly the preview size, so a picture of another shape is stretched.
		jLabelPreview.setIcon(new ImageIcon(image.getImage().getScaledInstance(PREVIEW_WIDTH, PREVIEW_HEIGHT, Image.SCALE_SMOOTH)));
	}

	/**
	 * Copies the picture onto an opaque RGB image, the only kind the JPEG writer behind
	 * updateDesktopBgPref accepts.
	 */
	private static ImageIcon toRgbImage(Image image, int width, int height){
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.white);
		// The white fill shows through transparent pixels, because the RGB target has no alpha.
		g.fillRect(0, 0, width, height);
		// Drawn at its own size, so width and height are expected to be the picture's.
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return new ImageIcon(bi);
	}

	private void chooseImage(){
		JFileChooser chooser = new JFileChooser(selectedFile);
		chooser.setFileFilter(new FileNameExtensionFilter("(*.jpg, *.jpeg, *.png, *.gif, *.bmp)", "jpg", "jpeg", "png", "gif", "bmp"));
		if (chooser.showOpenDialog(preferenceFrame) != JFileChooser.APPROVE_OPTION){
			return;
		}
		File file = chooser.getSelectedFile();
		BufferedImage image = null;
		try{
			// ImageIO.read returns null for a format that no reader handles. An IOException also
			// leaves image null, so both cases end in the same message.
			image = ImageIO.read(file);
		}catch (IOException ex){
			ex.printStackTrace();
		}
		if (image == null){
			Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_unsupported_image_format"));
			return;
		}
		// The selection is replaced only after a successful read, so a failed Browse keeps the
		// previous one.
		selectedFile = file;
		selectedImage = toRgbImage(image, image.getWidth(), image.getHeight());
		jTextFieldFile.setText(file.getAbsolutePath());
		showPreview(selectedImage);
		jButtonApply.setEnabled(true);
	}

	private void applyImage(ImageIcon image, String filename, String fullPath){
		preferences.bgFilename = filename;
		preferences.bgFullPath = fullPath;
		preferences.updateDesktopBgPref(image);
		// The preview shows what Preferences now holds, not the picture that was passed in.
		showPreview(preferences.mapBackgroundImage);
		// The map reads mapBackgroundImage whenever it paints.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++){
			frames[i].repaint();
		}
	}

	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == jButtonBrowse){
			chooseImage();
		}else if (source == jButtonApply){
			if (selectedImage != null){
				// chooseImage sets selectedFile together with selectedImage, so it is non-null
				// here.
				applyImage(selectedImage, selectedFile.getName(), selectedFile.getAbsolutePath());
			}
		}else if (source == jButtonDefault){
			ImageIcon defaultImage = NMSResource.getIcon(Preferences.DEFAULT_BACKGROUND_IMAGE);
			// Nothing is changed when the bundled default cannot be loaded.
			if (defaultImage == null){
				Preferences.showMessage(this, 1, NMSResource.getUIString("emsg_file_not_found_wrong"));
				return;
			}
			// Clears the pending selection so that Apply cannot reapply the earlier picture after
			// Default.
			selectedImage = null;
			jTextFieldFile.setText("");
			jButtonApply.setEnabled(false);
			// "default" is stored as both the file name and the full path of the bundled picture.
			applyImage(toRgbImage(defaultImage.getImage(), defaultImage.getIconWidth(), defaultImage.getIconHeight()), "default", "default");
		}
	}
}
