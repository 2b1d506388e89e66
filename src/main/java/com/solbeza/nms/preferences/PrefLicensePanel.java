/*
 * A preferences panel where the user enters a license name, company and authorization code, checks
 * them, and then stores the result in the shared Preferences object. The constructor builds the
 * layout, applies localized text and then loads the stored license values into the fields. The
 * Register button and checkPreferencesSetting both run doVerifyAuthCode. That method checks the
 * code's embedded serial and checksums against the typed name and company, and matches it to a
 * node-count tier. The tier, expiry string and status text it sets are the values
 * applyPreferencesSetting later writes back.
 */
package com.solbeza.nms.preferences;

import com.solbeza.licensetool.authcode.AmountCheckSum;
import com.solbeza.licensetool.authcode.CompCheckSum;
import com.solbeza.licensetool.authcode.NfoCheckSum;
import com.solbeza.licensetool.authcode.SerialNumber;
import com.solbeza.licensetool.authcode.UserCheckSum;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This PrefLicensePanel class is one of preference panel.
 * <p>It lets the user enter and verify the license information
 * and implements the layout for each component.
 * </p>
 */
public class PrefLicensePanel extends PreferenceContentPanel implements ActionListener {
    /**
     * Target page for the "get authorization code" link label built in initComponents; it is
     * handed to URLLabel together with the preferences object.
     */
    static final String authUrl = "http://www.vendor.example/JetView-Pro_industrial_network_management_system.htm";
    
    private Preferences preferences;
    private PreferencesFrame preferenceFrame;

    /**
     * Upper bound on the trimmed length of both the name and the company; the lower bound of 2 is
     * hard-coded beside it in each check.
     */
    private static final int MAX_USER_LENGTH = 64;
    
    /**
     * Shared label array filled in a loop so every slot is non-null before any index is
     * configured; indexes 0 to 6 are given text or sizes below.
     */
    private JLabel[] jLabel = new JLabel[10];

    private JButton jButtonResetDefault;

    private JTextField jTextFieldUser;
    private JTextField jTextFieldCompany;
    private JTextField jTextFieldSerialNumber;
    private JTextField jTextFieldLicenseLevel;
    private JTextField jTextFieldAuthorizationCode;
    private JButton jButtonRegister;
    private URLLabel urlLabelGetAuth;
    private JLabel jLabelStatus;
    
    /**
     * Starts at 16, the same fallback doVerifyAuthCode resets to before each check, so a panel
     * that never verifies reports 16 nodes.
     */
    private int authorizedLevel = 16;      //upto how many nodes can be discovered
    private int discoveryNodes = 16;    //the number of nodes will be discover (expired license or licensed)
    /**
     * Holds the expiry string that applyPreferencesSetting writes back; loadPreferencesSetting
     * copies it from preferences and doVerifyAuthCode overwrites it on every run.
     */
    private String expiredDate = "2100-01-01 00:00:00.0";
    private String currentDirectoryPath = null;
    
    /**
     * a constructor with parent frame
     * @param preferenceFrame preference UI Frame
     * @param preferences preferences setting object
     */
    public PrefLicensePanel(PreferencesFrame preferenceFrame, Preferences preferences) {
        this.preferenceFrame = preferenceFrame;
        this.preferences = preferences;
        // initComponents must run before loadPreferencesSetting because loading writes into the
        // text fields it creates; any exception is printed and swallowed, so the panel object is
        // still returned, possibly half built.
        try {
            initComponents();
            loadPreferencesSetting();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * initial every component and set layout
     * @throws Exception exception from every component
     */
    void initComponents() throws Exception {
        setTitle("License");
        
        // BorderLayout lets the single vertical box placed in CENTER take the whole content area.
        jPanelContent.setLayout(new BorderLayout());
        
        // All ten labels are created up front so the English texts set here exist before
        // setCurrentLocale replaces them with localized strings.
        for(int i = 0; i < 10; i++){
            jLabel[i] = new JLabel();
        }
        jLabel[0].setText("License");
        JSeparator jSeparator1 = new JSeparator(SwingConstants.HORIZONTAL);

        jLabel[1].setText("Name:");
        // Setting preferred, maximum and minimum to one size pins each label at 180 by 20, so
        // BoxLayout rows cannot stretch or squeeze it and the captions line up in a column.
        jLabel[1].setPreferredSize(new Dimension(180, 20));
        jLabel[1].setMaximumSize(jLabel[1].getPreferredSize());
        jLabel[1].setMinimumSize(jLabel[1].getPreferredSize());

        jLabel[2].setText("Company:");
        jLabel[2].setPreferredSize(new Dimension(180, 20));
        jLabel[2].setMaximumSize(jLabel[2].getPreferredSize());
        jLabel[2].setMinimumSize(jLabel[2].getPreferredSize());
        
        jLabel[3].setText("Authorization Code:");
        jLabel[3].setPreferredSize(new Dimension(180, 20));
        jLabel[3].setMaximumSize(jLabel[3].getPreferredSize());
        jLabel[3].setMinimumSize(jLabel[3].getPreferredSize());
        
        jLabel[4].setText("Serial Number:");
        jLabel[4].setPreferredSize(new Dimension(180, 20));
        jLabel[4].setMaximumSize(jLabel[4].getPreferredSize());
        jLabel[4].setMinimumSize(jLabel[4].getPreferredSize());
        
        jLabel[5].setText("Discovery Limitation:");
        jLabel[5].setPreferredSize(new Dimension(180, 20));
        jLabel[5].setMaximumSize(jLabel[5].getPreferredSize());
        jLabel[5].setMinimumSize(jLabel[5].getPreferredSize());
 
        jLabel[6].setText("");
        // Blank spacer in the Register row so the button sits to the right of the caption column
        // rather than at the left edge.
        jLabel[6].setPreferredSize(new Dimension(340, 20));
        jLabel[6].setMaximumSize(jLabel[5].getPreferredSize());
        jLabel[6].setMinimumSize(jLabel[5].getPreferredSize());
        
        jTextFieldUser = new JTextField();
        jTextFieldUser.setPreferredSize(new Dimension(240, 20));
        jTextFieldUser.setMaximumSize(jTextFieldUser.getPreferredSize());
        jTextFieldUser.setMinimumSize(jTextFieldUser.getPreferredSize());
         
        jTextFieldCompany = new JTextField();
        jTextFieldCompany.setPreferredSize(new Dimension(240, 20));
        jTextFieldCompany.setMaximumSize(jTextFieldCompany.getPreferredSize());
        jTextFieldCompany.setMinimumSize(jTextFieldCompany.getPreferredSize());
         
        jTextFieldSerialNumber = new JTextField();
        jTextFieldSerialNumber.setPreferredSize(new Dimension(240, 20));
        jTextFieldSerialNumber.setMaximumSize(jTextFieldSerialNumber.getPreferredSize());
        jTextFieldSerialNumber.setMinimumSize(jTextFieldSerialNumber.getPreferredSize());
        // Serial number and license level are display-only; they are filled by
        // loadPreferencesSetting and by a successful doVerifyAuthCode, never typed by the user.
        jTextFieldSerialNumber.setEnabled(false);
         
        jTextFieldLicenseLevel = new JTextField();
        jTextFieldLicenseLevel.setPreferredSize(new Dimension(240, 20));
        jTextFieldLicenseLevel.setMaximumSize(jTextFieldLicenseLevel.getPreferredSize());
        jTextFieldLicenseLevel.setMinimumSize(jTextFieldLicenseLevel.getPreferredSize());
        jTextFieldLicenseLevel.setEnabled(false);
         
        jTextFieldAuthorizationCode = new JTextField();
        jTextFieldAuthorizationCode.setPreferredSize(new Dimension(240, 20));
        jTextFieldAuthorizationCode.setMaximumSize(jTextFieldAuthorizationCode.getPreferredSize());
        jTextFieldAuthorizationCode.setMinimumSize(jTextFieldAuthorizationCode.getPreferredSize());
         
        jButtonRegister = new JButton("Register");
        // The panel is its own listener, so every button click lands in actionPerformed, which
        // tells the buttons apart by event source.
        jButtonRegister.addActionListener(this);
        jButtonRegister.setPreferredSize(new Dimension(80, 20));
        jButtonRegister.setMaximumSize(jButtonRegister.getPreferredSize());
        jButtonRegister.setMinimumSize(jButtonRegister.getPreferredSize());
            
        urlLabelGetAuth = new URLLabel(preferences, authUrl, NMSResource.getUIString("Get_Authorization_Code")+"...");
        urlLabelGetAuth.setPreferredSize(new Dimension(155, 20));
        urlLabelGetAuth.setMaximumSize(urlLabelGetAuth.getPreferredSize());
        urlLabelGetAuth.setMinimumSize(urlLabelGetAuth.getPreferredSize());
            
        jLabelStatus = new JLabel("");
        jLabelStatus.setRequestFocusEnabled(true);
        jLabelStatus.setPreferredSize(new Dimension(500, 20));
        jLabelStatus.setMaximumSize(jLabelStatus.getPreferredSize());
        jLabelStatus.setMinimumSize(jLabelStatus.getPreferredSize());

        jButtonResetDefault = new JButton("Reset to Defaults");
        jButtonResetDefault.addActionListener(this);
        
        // Rows are horizontal boxes stacked in applicationUpBox; the vertical glue after it soaks
        // up spare height so the rows stay at the top.
        Box applicationBox = Box.createVerticalBox();
        Box applicationUpBox = Box.createVerticalBox();
        Box applicationBoxRow0 = Box.createHorizontalBox();
        Box applicationBoxRow1 = Box.createHorizontalBox();
        Box applicationBoxRow2 = Box.createHorizontalBox();
        Box applicationBoxRow3 = Box.createHorizontalBox();
        Box applicationBoxRow4 = Box.createHorizontalBox();
        Box applicationBoxRow5 = Box.createHorizontalBox();
        Box applicationBoxRow6 = Box.createHorizontalBox();
        Box applicationBoxRow7 = Box.createHorizontalBox();
        
        applicationBox.add(applicationUpBox);
        applicationBox.add(Box.createVerticalGlue());
        applicationUpBox.add(applicationBoxRow0);
        applicationUpBox.add(applicationBoxRow1);
        applicationUpBox.add(applicationBoxRow2);
        applicationUpBox.add(applicationBoxRow3);
        applicationUpBox.add(applicationBoxRow5);
        applicationUpBox.add(applicationBoxRow6);
        applicationUpBox.add(applicationBoxRow7);
        // The strut and the fixed 2048 by 490 size of applicationUpBox set the panel's height;
        // changing either moves where the rows sit inside the frame.
        applicationUpBox.add(Box.createVerticalStrut(280));
        
        applicationUpBox.setPreferredSize(new Dimension(2048, 490));
        applicationUpBox.setMaximumSize(applicationUpBox.getPreferredSize());
        applicationUpBox.setMinimumSize(applicationUpBox.getPreferredSize());
        
        applicationBoxRow0.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
        applicationBoxRow0.add(jLabel[0]);
        applicationBoxRow0.add(Box.createHorizontalStrut(5));
        applicationBoxRow0.add(jSeparator1);
        
        applicationBoxRow1.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        applicationBoxRow1.add(jLabel[1]);
        applicationBoxRow1.add(Box.createHorizontalStrut(5));
        applicationBoxRow1.add(jTextFieldUser);
        // Trailing horizontal glue takes the leftover width, keeping label and field flush left at
        // their fixed sizes.
        applicationBoxRow1.add(Box.createHorizontalGlue());
        
        applicationBoxRow2.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        applicationBoxRow2.add(jLabel[2]);
        applicationBoxRow2.add(Box.createHorizontalStrut(5));
        applicationBoxRow2.add(jTextFieldCompany);
        applicationBoxRow2.add(Box.createHorizontalGlue());
        
        applicationBoxRow3.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        applicationBoxRow3.add(jLabel[3]);
        applicationBoxRow3.add(Box.createHorizontalStrut(5));
        applicationBoxRow3.add(jTextFieldAuthorizationCode);
        applicationBoxRow3.add(Box.createHorizontalStrut(5));
        applicationBoxRow3.add(urlLabelGetAuth);
        applicationBoxRow3.add(Box.createHorizontalGlue());
        
        //no need to add the row
        applicationBoxRow4.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        applicationBoxRow4.add(jLabel[4]);
        applicationBoxRow4.add(Box.createHorizontalStrut(5));
        applicationBoxRow4.add(jTextFieldSerialNumber);
        applicationBoxRow4.add(Box.createHorizontalGlue());
        
        applicationBoxRow5.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        applicationBoxRow5.add(jLabel[5]);
        applicationBoxRow5.add(Box.createHorizontalStrut(5));
        applicationBoxRow5.add(jTextFieldLicenseLevel);
        applicationBoxRow5.add(Box.createHorizontalGlue());

        applicationBoxRow6.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        applicationBoxRow6.add(jLabel[6]);
        applicationBoxRow6.add(Box.createHorizontalStrut(5));
        applicationBoxRow6.add(jButtonRegister);
        applicationBoxRow6.add(Box.createHorizontalGlue());

        applicationBoxRow7.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));
        applicationBoxRow7.add(jLabelStatus);
        applicationBoxRow7.add(Box.createHorizontalGlue());

        jPanelContent.add(applicationBox, BorderLayout.CENTER);

        // Runs after the English texts above so localized strings replace them; the Register
        // button text is set again here.
        setCurrentLocale();
        getInterface();
    }

    /**
     * modify the current language with UI.
     */
    public void setCurrentLocale(){
        // Only the title, labels 0 to 5 and the Register button are localized; the status messages
        // and dialog texts elsewhere stay in English.
        setTitle(NMSResource.getUIString("License"));

        jLabel[0].setText(NMSResource.getUIString("License"));
        jLabel[1].setText(NMSResource.getUIString("Name") + ":");
        jLabel[2].setText(NMSResource.getUIString("Company") + ":");
        jLabel[3].setText(NMSResource.getUIString("Authorization_Code") + ":");
        jLabel[4].setText(NMSResource.getUIString("Serial_Number") + ":");
        jLabel[5].setText(NMSResource.getUIString("Discovery_Limitation")+ ":");
        
        jButtonRegister.setText(NMSResource.getUIString("Register"));
    }

    /**
     * loadPreferences setting
     * @see #applyPreferencesSetting()
     */
    public void loadPreferencesSetting(){
        // Clearing the status first means a reload never shows text left over from an earlier
        // verification.
        jLabelStatus.setText("");
        jTextFieldUser.setText(preferences.licenseUser);
        jTextFieldCompany.setText(preferences.licenseCompany);
        jTextFieldSerialNumber.setText(preferences.licenseSerialNumber);
        
        //include exception if it's expired
        authorizedLevel = preferences.authorizedLevel;
        // discoveryNodes comes from preferences and can differ from authorizedLevel; the two only
        // differ when preferences report a reduced count for an expired license.
        discoveryNodes = preferences.getDiscoveryNodes();
        System.out.println("discoveryNodes:" + preferences.discoveryNodes);
        // The default expiry string marks a non-expiring license, shown as a plain tier. Any other
        // expiry shows the tier and the first ten characters of preferences.expire, so that string
        // must be at least ten characters long or substring throws.
        if (preferences.expire.equals("2100-01-01 00:00:00.0")) {
            if (authorizedLevel == 16*255) {                    //unlimited
                jTextFieldLicenseLevel.setText("Unlimited nodes");
            }
            else if (authorizedLevel == 16*254) {
                // The tier value 16*254 (4064) is shown as "64 nodes" rather than its numeric
                // value, matching the same mapping in doVerifyAuthCode.
                jTextFieldLicenseLevel.setText("64 nodes");
            }
            else{
                jTextFieldLicenseLevel.setText(String.valueOf(authorizedLevel) + " nodes");
            }
        }
        else {
            if (discoveryNodes != authorizedLevel) {
                // When the counts differ the effective count appears in parentheses, for example
                // authorizedLevel 128 with discoveryNodes 16 displays "128(16) nodes, license
                // expired:" followed by the date part.
                jTextFieldLicenseLevel.setText(String.valueOf(preferences.authorizedLevel)+"("+discoveryNodes+") nodes"+", license expired:"+preferences.expire.substring(0, 10));
            }
            else {
            	jTextFieldLicenseLevel.setText(String.valueOf(preferences.authorizedLevel)+" nodes"+", license expired:"+preferences.expire.substring(0, 10));
            }
        }
        expiredDate = preferences.expire;
        
        jTextFieldAuthorizationCode.setText(preferences.authorizationCode);
        // The expiry warning is shown only when the counts differ and the tier is not 4064; a 4064
        // tier with a reduced count keeps an empty status line.
        if (discoveryNodes != authorizedLevel) {
        	if (authorizedLevel != 16*254) {
            jLabelStatus.setText("Status: The License is expired, discovering node limitation change to "+discoveryNodes+".");
        	}
        }
    }

    /**
     * check fields contents are valid or not.
     * @return true if the fields are valid
     */
    public boolean checkPreferencesSetting(){
        // Returns true with no dialog when name, company and code are all blank, so a panel left
        // empty passes; validation runs as soon as any one of the three has text.
        boolean ok = true;
        String errorMessage = "";
        
          if (!jTextFieldUser.getText().trim().isEmpty() || !jTextFieldCompany.getText().trim().isEmpty() || !jTextFieldAuthorizationCode.getText().trim().isEmpty()) {
            //Verify authorization code
            if (jTextFieldUser.getText().trim().length() < 2 || jTextFieldUser.getText().trim().length() > MAX_USER_LENGTH) {
                errorMessage = "The Name is empty or length invalid! (2 <= length <= " + MAX_USER_LENGTH + ")";
                ok = false;
            }
            if (jTextFieldCompany.getText().trim().length() < 2 || jTextFieldCompany.getText().trim().length() > MAX_USER_LENGTH) {
                errorMessage = "The Company is empty or length invalid! (2 <= length <= " + MAX_USER_LENGTH + ")";
                ok = false;
            }  
            // The length test guards doVerifyAuthCode, which slices fixed-width fields out of the
            // code and would throw on a shorter string.
            if (jTextFieldAuthorizationCode.getText().trim().length() != 28) {
                errorMessage = "Authorization Code length is invaild!! (length = 28)";
                ok = false;
            }
            else {
            // doVerifyAuthCode is not a pure check: it resets authorizedLevel and expiredDate and
            // rewrites the level, serial and status fields. After this returns, the panel state
            // reflects the code currently typed.
            switch(doVerifyAuthCode()) {
            case    1:
                break;
            case    -1:
                errorMessage = "Authorization Code length is invaild!! (length = 28)";
                ok = false;
                break;
            case    -2:
                errorMessage = "Invalid serial number!!";
                ok = false;
                break;
            case    -3:
                errorMessage = "Invalid authorization code!!";
                ok = false;
                break;
            case    -4:
                errorMessage = "Invalid Name!!";
                ok = false;
                break;
            case    -5:
                errorMessage = "Invalid Company!!";
                ok = false;
                break;
            case	-6:
            	errorMessage = "Invalid authorization code!!";
                ok = false;
                break;
            }
            }
          }
        
        if(!ok){
            // One information dialog joins the last error with a hint to correct or clear the
            // fields, and false tells the caller not to proceed.
            JOptionPane.showMessageDialog(this, errorMessage +
                " Please fill correct Name, Company and Auth Code information or fill all empty string.", "Info", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * apply the changes of preferences setting
     * @see #loadPreferencesSetting()
     */ 
    public void applyPreferencesSetting() {
        // Text is trimmed as in the checks, so stored values match what doVerifyAuthCode hashed.
        // authorizedLevel and expiredDate come from the last load or verification, not from the
        // fields.
        preferences.licenseUser = jTextFieldUser.getText().trim();
        preferences.licenseCompany = jTextFieldCompany.getText().trim();
        preferences.licenseSerialNumber = jTextFieldSerialNumber.getText().trim();
        preferences.expire = expiredDate;
        preferences.authorizedLevel = authorizedLevel;
        preferences.authorizationCode = jTextFieldAuthorizationCode.getText().trim();
    }
    
    private void reset2Defaults(){
        
    }
    
    private void getInterface(){
        try {
            // Walks every network interface and skips loopback ones; the loop keeps no result and
            // a SocketException is only printed.
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while(e.hasMoreElements())
            {
                NetworkInterface n = (NetworkInterface) e.nextElement();
                
                if(n.isLoopback())
                    continue;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Do the Verification of authorization code with company, user and serial number
     * @return 1 on success, a negative error code otherwise
     */
    private int doVerifyAuthCode() {
        // Resets the tier to 16 nodes and the expiry to the default before checking, so any
        // failure below leaves the panel showing 16 nodes.
        jLabelStatus.setText("");
        authorizedLevel = 16;
        expiredDate = "2100-01-01 00:00:00.0";
        jTextFieldLicenseLevel.setText(String.valueOf(authorizedLevel) + " nodes");
        
        //check the serial number
        int snLen = SerialNumber.getSerialNumberLen();
        String strAuthCode = jTextFieldAuthorizationCode.getText().trim();
        String strSN = strAuthCode.substring(0, snLen);
        String strUsr = jTextFieldUser.getText().trim();
        String strComp = jTextFieldCompany.getText().trim();
        // The serial is checked first; a rejected serial returns -2 before any checksum is
        // computed from the name or company.
        if (SerialNumber.verifySN(strSN) == -1) {
            System.out.println("Invalid serial number.");
            jLabelStatus.setText("Status: Invalid serial number!!");
            return -2;
        }

        //calculate the check-sum value
        UserCheckSum usrcs = new UserCheckSum(strUsr);
        // Checksums computed from the typed name and company are compared below with the two
        // fields embedded in the code. compHiByte is kept because the node-info checksum for each
        // tier depends on it.
        String usrchksum = usrcs.get2Char();    //2 byte
        CompCheckSum compcs = new CompCheckSum(strComp);
        String compchksum = compcs.get2Char();	//2 byte
        int compHiByte = compcs.getHiByte();
        
        //pickup the check-sum value of the authorization code
        String acusrchksum = strAuthCode.substring(snLen, snLen+2);
        String accompchksum = strAuthCode.substring(snLen+2, snLen+4);
        String acnfochksum = strAuthCode.substring(snLen+4, snLen+6);
        String acamountchksum = strAuthCode.substring(snLen+6, snLen+8);
        
        int acsnSum = SerialNumber.calCheckSum(strSN);      //SN check sum
        int acusrSum = UserCheckSum.getSumFromChar(acusrchksum);     //user check sum
        int accompSum = CompCheckSum.getSumFromChar(accompchksum);
        int acnfoSum = NfoCheckSum.getSumFromChar(acnfochksum);
        int acamountSum = AmountCheckSum.getSumFromChar(acamountchksum);
        // The total field must equal the sum of the other four values modulo 256. For example,
        // sums 100, 90, 80 and 50 give 320, and 320 % 256 = 64, so the total field must decode to
        // 64.
        if (acamountSum != (acsnSum + acusrSum + accompSum + acnfoSum)%256) {
        	System.out.println("Invalid auth code.");
        	jLabelStatus.setText("Status: Invalid auth code!!");
        	return -3;
        }
        // The integrity test runs before the name and company comparisons, so a code with a broken
        // total reports -3 even if the name is also wrong.
        if (!usrchksum.equals(acusrchksum)) {
            System.out.println("Invalid Name. " + usrchksum + " " + acusrchksum);
            jLabelStatus.setText("Status: Invalid Name!!");
            return -4;
        }
        if (!compchksum.equals(accompchksum)) {
            System.out.println("Invalid Company. " + compchksum + " " + accompchksum);
            jLabelStatus.setText("Status: Invalid Company!!");
            return -5;
        }

        //check discovery nodes
        int nodes[] = {16, 16*2, 16*254, 16*8, 16*16, 16*32, 16*64, 16*128, 16*255};
        int i;
        for (i=0; i<nodes.length; i++) {
            String strNfo = String.valueOf(nodes[i]);
            NfoCheckSum nfocs = new NfoCheckSum(strNfo);
            String nfochksum = nfocs.get2Char(compHiByte);
            if (nfochksum.equals(acnfochksum)) break;
        }
        System.out.println("node info: " + i);
        // If the loop ran to the end, i equals nodes.length and no tier matched, so -6 is returned
        // before nodes[i] could be read out of bounds.
        if (i >= nodes.length) {
            System.out.println("Invalid node information.");
            jLabelStatus.setText("Status: Invalid node information!!");
            return -6;
        }

        //success: print out the correct authorization code
        jLabelStatus.setText("Status: Verify authorization code success, Please press OK to apply license.");
        jTextFieldSerialNumber.setText(strSN);
        // The matched tier becomes authorizedLevel; for example, a match on index 2 gives 4064,
        // which the display below shows as "64 nodes".
        authorizedLevel = nodes[i];
        // A tier of exactly 64 gets a fixed past expiry string and every other tier gets the
        // default one; the display below branches on that string the same way
        // loadPreferencesSetting does.
        if (authorizedLevel == 64) {    //64 nodes expired
            expiredDate = "2013-01-01 00:00:00.0";
        }
        else {
         expiredDate= "2100-01-01 00:00:00.0";
        }
        System.out.println("expiredDate: " + expiredDate);
        if (expiredDate.equals("2100-01-01 00:00:00.0")) {
            if (authorizedLevel == 16*255) {                    //unlimited
                jTextFieldLicenseLevel.setText("Unlimited nodes");
            }
            else if (authorizedLevel == 16*254) {
                jTextFieldLicenseLevel.setText("64 nodes");
            }
            else{
                jTextFieldLicenseLevel.setText(String.valueOf(authorizedLevel) + " nodes");
            }
        }
        else {
            jTextFieldLicenseLevel.setText(String.valueOf(authorizedLevel) + " nodes"+", license expired:"+expiredDate.substring(0, 10));
        }
        System.out.println("correct auth code: \"" + strAuthCode + "\"");
        
        // Called for its effect on preferences; the return value is ignored here.
        preferences.getDiscoveryNodes();

        return 1;
    }

    /**
     * listener of buttons
     * @param arg0 action event
     */ 
    public void actionPerformed(ActionEvent arg0){
        Object source = arg0.getSource();
        // Only the Register button is handled; an event from any other source falls through
        // without action.
        if(source == jButtonRegister){
            // The same three field checks as checkPreferencesSetting, but chained with else-if, so
            // only the first failing one is reported and verification runs only when all three
            // pass.
            if (jTextFieldUser.getText().trim().length() < 2 || jTextFieldUser.getText().trim().length() > MAX_USER_LENGTH) {
                Preferences.showMessage(this, 2, "The Name is empty or length invalid! (2 <= length <= " + MAX_USER_LENGTH + ")");
            }
            else if (jTextFieldCompany.getText().trim().length() < 2 || jTextFieldCompany.getText().trim().length() > MAX_USER_LENGTH) {
                Preferences.showMessage(this, 2, "The Company is empty or length invalid! (2 <= length <= " + MAX_USER_LENGTH + ")");
            }
            else if(jTextFieldAuthorizationCode.getText().trim().length() != 28){
                Preferences.showMessage(this, 2, "Authorization Code length is invaild!! (length = 28)");
            }
            else {
                // Shows a dialog for each result. The panel's tier, expiry and status have already
                // been changed by doVerifyAuthCode, and nothing is written to preferences until
                // applyPreferencesSetting runs.
                switch(doVerifyAuthCode()) {
                case    1:
                    JOptionPane.showMessageDialog(this, "Correct authorization code!!", "Info", JOptionPane.INFORMATION_MESSAGE);
                    break;
                case    -1:
                    JOptionPane.showMessageDialog(this, "Authorization Code length is invaild!! (length = 28)", "Warning", JOptionPane.WARNING_MESSAGE);
                    break;
                case    -2:
                    JOptionPane.showMessageDialog(this, "Invalid serial number!!", "Info", JOptionPane.INFORMATION_MESSAGE);
                    break;
                case    -3:
                    JOptionPane.showMessageDialog(this, "Invalid authorization code!!", "Info", JOptionPane.INFORMATION_MESSAGE);
                    break;
                case    -4:
                    JOptionPane.showMessageDialog(this, "Invalid Name!!", "Info", JOptionPane.INFORMATION_MESSAGE);
                    break;
                case    -5:
                    JOptionPane.showMessageDialog(this, "Invalid Company!!", "Info", JOptionPane.INFORMATION_MESSAGE);
                    break;
                case    -6:
                    JOptionPane.showMessageDialog(this, "Invalid authorization code!!", "Info", JOptionPane.INFORMATION_MESSAGE);
                    break;
                }
            }
        }
    }
}
