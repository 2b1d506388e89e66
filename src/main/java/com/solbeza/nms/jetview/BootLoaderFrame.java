/*
 * Modal dialog that queues a boot-loader upgrade from a chosen local file for the devices selected
 * in the parent device panel. The "..." button fills the path from a file chooser. Upgrade builds
 * one FwCmd holding a command for each eligible device, puts it on the panel's command queue and
 * asks the panel to fetch from it. A device is passed over if another row has its IP with a
 * different MAC, if its mode column mentions BootLoader, or if its model entry has op_mode 99.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.Data.DeviceData;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.FwCmd;
import com.solbeza.nms.map.JetAllDevicePanel;
import com.solbeza.nms.resource.NMSResource;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BootLoaderFrame extends JDialog implements ActionListener, TLVType
{
    public JPanel jPanel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JButton jButton10 = new JButton();

    JTextField jTextField_BootLoaderFile = new JTextField();
    JLabel jLabel110 = new JLabel();

    /**
     * Parent panel providing the selection, device table, table model and command queue that
     * do_upgrade uses; the no-argument constructor leaves it null.
     */
    JetAllDevicePanel mf;

    public BootLoaderFrame(JetAllDevicePanel jetAllDevicePanel) {
        mf = jetAllDevicePanel;
        // Needed so processWindowEvent receives the close-button event.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

    void cancel() {
        dispose();
    }

    /**
     * The buttons report to adapter objects wired in jbInit, not to this method.
     */
    public void actionPerformed(ActionEvent e) {

    }

    public BootLoaderFrame() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setModal(true);
        this.setResizable(false);
        this.setTitle(NMSResource.getUIString("bootloader_upgrade"));
        jPanel1.setMinimumSize(new Dimension(280, 150));
        jPanel1.setPreferredSize(new Dimension(260, 150));
        jButton1.setText(NMSResource.getUIString("upgrade"));
        jButton1.addActionListener(new BootLoaderFrame_jButton1_actionAdapter(this));
        jButton2.setText(NMSResource.getUIString("cancel"));
        jButton2.addActionListener(new BootLoaderFrame_jButton2_actionAdapter(this));
        jButton10.setText("...");
        jButton10.addActionListener(new BootLoaderFrame_jButton10_actionAdapter(this));
        jLabel110.setText(NMSResource.getUIString("bootloader_dlg_label"));

        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.setLayout(null);
        jLabel110.setBounds(new Rectangle(35, 17, 173, 22));
        jTextField_BootLoaderFile.setBounds(new Rectangle(33, 49, 175, 20));
        jButton10.setBounds(new Rectangle(208, 48, 22, 21));
        jButton1.setBounds(new Rectangle(23, 102, 85, 29));
        jButton2.setBounds(new Rectangle(143, 103, 88, 31));
        jPanel1.add(jLabel110, null);
        jPanel1.add(jTextField_BootLoaderFile, null);
        jPanel1.add(jButton10, null);
        jPanel1.add(jButton1, null);
        jPanel1.add(jButton2, null);
    }

    void jButton2_actionPerformed(ActionEvent e) {
        cancel();
    }

    /**
     * The dialog closes after do_upgrade returns, including after an early return that showed an
     * error.
     */
    void jButton1_actionPerformed(ActionEvent e) {
        do_upgrade();
        dispose();
    }

    /**
     * Reads columns 2 to 5 of each selected row as MAC, IP, mask and mode text, and writes a
     * status into column 6.
     */
    void do_upgrade() {
//Checking filename not empty
        String localFilename = jTextField_BootLoaderFile.getText().trim();

        // Because of the trim, a path of only spaces also counts as empty.
        if (localFilename.equals("")) {
            new JOptionPane();
            JOptionPane.showMessageDialog(this, NMSResource.getUIString("emsg_bootloader_filename_wrong"), "",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        FwCmd fw = new FwCmd();

//check if the ip is used by another device; if so, skip this device
        for (int i = 0; i < mf.dev_table_selection.length; i++) {
            boolean conflict = false;

            String mac = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i], 2).toString().trim();
            String ip = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i], 3).toString().trim();
            String mask = mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i], 4).toString();

            // Every table row is scanned; a row with the same IP and the same MAC is the device
            // itself, not a conflict.
            for (int k = 0; k < mf.jAllDeviceTableModel.getRowCount(); k++) {
                String t_ip = mf.jAllDeviceTable.getValueAt(k, 3).toString().trim();

                if (t_ip.equals(ip)) {
                    String t_mac = mf.jAllDeviceTable.getValueAt(k, 2).toString().trim();

                    if (t_mac.equals(mac)) {
                        ;
                    }
                    else {
                        conflict = true;
                        break;
                    }
                }
            }
            // A conflict only shows a message starting with the IP; the loop then moves on to the
            // next selected device.
            if (conflict == true) {
                new JOptionPane();
                JOptionPane.showMessageDialog(this, ip + NMSResource.getUIString("emsg_ip_conflict_wrong"), "",
                                              JOptionPane.ERROR_MESSAGE);
                conflict = false;
            }
            else {
//If the selected device is in Bootloader mode,do nothing
                if (mf.jAllDeviceTable.getValueAt(mf.dev_table_selection[i], 5).toString().
                        indexOf("BootLoader") != -1) {
                    continue;
                }
                // Finds the model entry by MAC; with no match, device_data is left at the last
                // entry, whose op_mode then decides.
                DeviceData device_data = (DeviceData) mf.jAllDeviceTableModel.m_vector.elementAt(0);

                for (int j = 0; j < mf.jAllDeviceTableModel.getRowCount(); j++) {
                    device_data = (DeviceData) mf.jAllDeviceTableModel.m_vector.elementAt(j);
                    if (device_data.mac.equals(mac)) {
                        break;
                    }
                }
                if (device_data.op_mode != 99) {
                    // The file is checked only when an eligible device is reached, so a run with
                    // every device skipped queues fw with no commands and shows no file error.
                    File localFile = new File(localFilename);

                    // A missing file or a directory aborts the whole run, and commands already
                    // added to fw are never queued.
                    if (!localFile.exists() || localFile.isDirectory()) {
                        new JOptionPane();
                        JOptionPane.showMessageDialog(this, NMSResource.getUIString("emsg_file_type_wrong"), "",
                                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Every eligible device adds its entry to this one fw, so the whole batch is
                    // queued as a single item.
                    fw.fw_cmd_put(0, TLV_BLOADER_UPGRADE, mac, ip, mask, localFile);
                    // The status cell shows the queue's element_number as it stands before this
                    // batch is added after the loop.
                    mf.jAllDeviceTable.setValueAt(new String("Queuing " + mf.cmd_queue.element_number), mf.dev_table_selection[i], 6);
                }
            }
        } //for-loop
        // The batch is queued only after all selected rows are processed, then the panel is asked
        // to pull from the queue.
        mf.cmd_queue.CmdQueue_put(fw);
        mf.fetchFromCmdQueue();
    }

    void jButton10_actionPerformed(ActionEvent e) {
        JFileChooser file_chooser = new JFileChooser();

        // Setting the locale and then calling updateUI makes the chooser's own texts follow the
        // application locale.
        file_chooser.setLocale(NMSResource.getCurrentLocale());
        file_chooser.updateUI();
        file_chooser.setDialogTitle(NMSResource.getUIString("bootloader_fc_title"));
        int returnVal = file_chooser.showOpenDialog(null);

        // Cancelling or an error in the chooser leaves the path field unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = file_chooser.getSelectedFile();
        jTextField_BootLoaderFile.setText(file.toString());
    }
}
