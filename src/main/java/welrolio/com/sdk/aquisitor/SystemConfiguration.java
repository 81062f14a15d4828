/*
 * Small settings panel whose reload button pushes a filter threshold to the connector's Protocol.
 * The text field starts at "0.2"; pressing reload parses its trimmed text as a float, stores it in
 * filter and passes it to setFilterThreshold, so the protocol receives a value only after the
 * first click. The title, label text and tooltip come from the aquisitor Bundle resource.
 */
package welrolio.com.sdk.aquisitor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import welrolio.com.sdk.connector.Protocol;

public class SystemConfiguration extends JPanel {

	/**
	 * Matches the text field's initial text, but is not sent to the protocol until reload is
	 * pressed.
	 */
	private float filter = 0.2f;
	private Protocol protocol = Protocol.getInstance();

	private JButton jbReload;
	private JLabel jlConfiguration;
	private JTextField jtfFilter;

	/**
	 * Creates new form SystemConfiguration
	 */
	public SystemConfiguration() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings({"unchecked", "Convert2Diamond"})
	private void initComponents() {

		jlConfiguration = new JLabel();
		jtfFilter = new JTextField();
		jbReload = new JButton();

		setBackground(new Color(255, 255, 255));
		
		ResourceBundle bundle = ResourceBundle.getBundle("welrolio/com/sdk/aquisitor/Bundle");
		
		// Font style 1 is Font.BOLD.
		setBorder(BorderFactory.createTitledBorder(null, bundle.getString("panel.systemconfiguration.tittle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("DejaVu Sans", 1, 12)));

		setLayout(new FlowLayout(FlowLayout.LEFT));

		jlConfiguration.setFont(new Font("DejaVu Sans", 1, 12));
		jlConfiguration.setText(bundle.getString("jlConfiguration.text"));
		add(jlConfiguration);

		jtfFilter.setColumns(5);
		jtfFilter.setText("0.2");
		add(jtfFilter);

		jbReload.setIcon(new ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/reload.png")));
		jbReload.setToolTipText(bundle.getString("jbReload.tooltip"));
		jbReload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jbReloadActionPerformed(evt);
			}
		});
		add(jbReload);
	}

	private void jbReloadActionPerformed(ActionEvent evt) {
		// Text that is not a float makes parseFloat throw NumberFormatException, leaving filter
		// and the protocol threshold unchanged; with "0.35 " the trim yields 0.35.
		setFilter(Float.parseFloat(jtfFilter.getText().trim()));
		protocol.setFilterThreshold(getFilter());
	}

	public float getFilter() {
		return filter;
	}

	public void setFilter(float filter) {
		this.filter = filter;
	}
}
