/*
 * Builds a Swing panel with a toolbar and a bordered area that normally shows an AudioDAQ sampling
 * graph. One toggle button swaps that area between the graph and a stacked pair of panels,
 * ConnectorPanel over SystemConfiguration. The constructor runs initComponents, replaces the
 * area's layout with a one-column grid holding the graph, and picks the toggle's icon from
 * ConnectorPanel.isConnected(). Each toggle press refills the area for the new state and checks
 * the connection again to set the icon. main shows the panel in a frame.
 */
package welrolio.com.sdk.aquisitor;

import alvolio.welrolio.driver.AudioDAQ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import welrolio.com.sdk.connector.ConnectorPanel;
import welrolio.com.sdk.util.TableExporter;

public class CaptureWaveHeart extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The single graph instance used for the whole life of the panel. It is added at construction
     * and added again each time the toggle is released, so its object is never replaced.
     */
    AudioDAQ samplingGraph = new AudioDAQ();

    private File file = null;

    private TableExporter exporter = new TableExporter();

    /**
     * Shared instance, used both as the view shown while the toggle is selected and as the source
     * of the connection state for the toggle's icon.
     */
    private ConnectorPanel connectorPanel = new ConnectorPanel();

    private SystemConfiguration systemConfiguration = new SystemConfiguration();

    /**
     * Logs the exception with its stack trace at INFO under this class's logger name, with a null
     * message.
     */
    private void debug(Exception ex) {
        Logger.getLogger(CaptureWaveHeart.class.getName()).log(Level.INFO, null, ex);
    }

    /**
     * Instancia o objeto.
     */
    public CaptureWaveHeart() {

        // Must run first because it creates jpSampling and jtbConnectorPanel, which the lines
        // below dereference.
        initComponents();

        //adiciona o manipulador responsável pela captura
        jpSampling.setLayout(new GridLayout(0, 1));
        // The GridLayout(0, 1) set just above replaces the GroupLayout that initComponents gave
        // jpSampling. With one column and any number of rows, the graph alone fills the whole
        // area.
        jpSampling.add(samplingGraph);

        // Replaces the wired icon set in initComponents, and the branch below then settles it from
        // the connection state at construction time.
        jtbConnectorPanel.setIcon(new ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/network-error.png")));
        //verifica se está conectado.
        if (!connectorPanel.isConnected()) {
            jtbConnectorPanel.setIcon(new ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/network-error.png")));
        } else {
            jtbConnectorPanel.setIcon(new ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/nm-device-wired.png")));
        }

        // The component tree has changed, so the layout is recomputed and the panel redrawn.
        revalidate();
        repaint();
    }

    /**
     * Both stops are RGB (250, 255, 255) with alpha 90 of 255, about 35% opaque, so the gradient
     * below fills the panel with one flat tint.
     */
    private Color color1 = new Color(250, 255, 255, 90);
    private Color color2 = new Color(250, 255, 255, 90);

    @Override
    protected void paintComponent(Graphics g) {

        // initComponents leaves this panel non-opaque, so only plain child painting happens here
        // until setOpaque(true) is called on it.
        if (!isOpaque()) {
            super.paintComponent(g);
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int w = getWidth();
        int h = getHeight();
        GradientPaint gp = new GradientPaint(
                0, 0, color1,
                0, h, color2);
        g2d.setPaint(gp);
        g2d.fillRect(0, 0, w, h);

        // The line runs along y = h, the bottom edge. The 2-pixel stroke is centred on the path,
        // so about half of it lands inside the panel.
        Line2D lin = new Line2D.Float(0, h, w, h);
        g2d.setColor(Color.darkGray);
        g2d.setStroke(new BasicStroke(2.0f));
        g2d.draw(lin);

        // super.paintComponent fills the background when the component is opaque, which would
        // cover the gradient. Dropping opacity for that call keeps the gradient, and restoring it
        // keeps this custom path for the next paint.
        setOpaque(false);
        super.paintComponent(g);
        setOpaque(true);

    }

    // Variables declaration - do not modify
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JPanel jpSampling;
    private javax.swing.JToggleButton jtbConnectorPanel;
    private javax.swing.JPanel stage;

    // End of variables declaration

    private void initComponents() {

        stage = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        jtbConnectorPanel = new javax.swing.JToggleButton();
        jpSampling = new javax.swing.JPanel();

        setBackground(new java.awt.Color(254, 254, 254));
        setFont(new java.awt.Font("Roboto", 0, 12)); // NOI18N
        // Being non-opaque sends paintComponent into its early-return branch.
        setOpaque(false);
        setLayout(new java.awt.GridLayout(1, 0));

        stage.setBackground(new java.awt.Color(102, 102, 102));
        stage.setAutoscrolls(true);
        stage.setFont(new java.awt.Font("Roboto", 0, 11)); // NOI18N
        stage.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                CaptureWaveHeart.this.keyPressed(evt);
            }
        });

        jToolBar1.setBackground(new java.awt.Color(0, 0, 0, 60));
        jToolBar1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setOpaque(false);

        jtbConnectorPanel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/nm-device-wired.png"))); // NOI18N
        // getBundle and getString throw MissingResourceException if the bundle or a key is absent,
        // so construction would fail.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("welrolio/com/sdk/aquisitor/Bundle"); // NOI18N
        jtbConnectorPanel.setText(bundle.getString("CaptureWaveHeart.jtbConnectorPanel.text")); // NOI18N
        jtbConnectorPanel.setToolTipText(bundle.getString("CaptureWaveHeart.jtbConnectorPanel.toolTipText")); // NOI18N
        // The pressed and selected icons are both the idle image. While the toggle is selected,
        // that image shows instead of the connection icon set through setIcon.
        jtbConnectorPanel.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/network-idle.png"))); // NOI18N
        jtbConnectorPanel.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/network-idle.png"))); // NOI18N
        jtbConnectorPanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jtbConnectorPanelActionPerformed(evt);
            }
        });
        jToolBar1.add(jtbConnectorPanel);

        jpSampling.setBackground(new java.awt.Color(254, 254, 254));
        jpSampling.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(141, 171, 227)));
        jpSampling.setToolTipText(bundle.getString("CaptureWaveHeart.jpSampling.toolTipText")); // NOI18N
        jpSampling.setFocusable(false);
        jpSampling.setOpaque(false);
        jpSampling.setPreferredSize(new java.awt.Dimension(480, 128));

        // This GroupLayout lasts only until the constructor swaps in a GridLayout, so its gaps
        // (vertical preferred 240) stop applying after construction.
        javax.swing.GroupLayout jpSamplingLayout = new javax.swing.GroupLayout(jpSampling);
        jpSampling.setLayout(jpSamplingLayout);
        jpSamplingLayout.setHorizontalGroup(
            jpSamplingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jpSamplingLayout.setVerticalGroup(
            jpSamplingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 240, Short.MAX_VALUE)
        );

        // The toolbar spans the full width. jpSampling sits between container gaps and takes all
        // the vertical space left under the toolbar's preferred height.
        javax.swing.GroupLayout stageLayout = new javax.swing.GroupLayout(stage);
        stage.setLayout(stageLayout);
        stageLayout.setHorizontalGroup(
            stageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 692, Short.MAX_VALUE)
            .addGroup(stageLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jpSampling, javax.swing.GroupLayout.DEFAULT_SIZE, 672, Short.MAX_VALUE)
                .addContainerGap())
        );
        stageLayout.setVerticalGroup(
            stageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(stageLayout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpSampling, javax.swing.GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                .addContainerGap())
        );

        // stage is the only child, so in the GridLayout(1, 0) set above it fills this panel.
        add(stage);
    }

    /**
     * Runs after each toggle press, once isSelected() already reports the new state. The selected
     * state shows the connection and configuration panels, and the released state shows the graph.
     */
    private void jtbConnectorPanelActionPerformed(ActionEvent evt) {
        if (jtbConnectorPanel.isSelected()) {
            // jpSampling holds one view at a time: the graph, or the connector panel with the
            // system configuration under it. It is cleared and its layout reset before the panels
            // for the current toggle state are added.
            jpSampling.removeAll();
            jpSampling.setLayout(new GridLayout(0, 1));
            jpSampling.add(connectorPanel);
            jpSampling.add(systemConfiguration);
            jpSampling.revalidate();
        } else {
            // Re-adds the same samplingGraph object that was removed when the toggle was selected.
            jpSampling.removeAll();
            jpSampling.setLayout(new GridLayout(0, 1));
            jpSampling.add(samplingGraph);
            jpSampling.revalidate();
        }
        //verifica se está conectado.
        if (!connectorPanel.isConnected()) {
            // In the shown code the icon is refreshed only here and in the constructor, so it
            // reflects the connection state at the last press.
            jtbConnectorPanel.setIcon(new ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/network-error.png")));
        } else {
            jtbConnectorPanel.setIcon(new ImageIcon(getClass().getResource("/welrolio/com/sdk/resources/nm-device-wired.png")));
        }

        revalidate();
        repaint();
    }

    private void jtbSamplingPanelAction(ActionEvent evt) {

    }

    private void keyPressed(KeyEvent evt) {

    }

    /**
     * Abre o painel principal numa janela.
     */
    public static void main(String[] args) {
        // Creates and shows the Swing components on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                javax.swing.JFrame frame = new javax.swing.JFrame();
                frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
                frame.add(new CaptureWaveHeart());
                // pack sizes the frame to the preferred sizes of the nested layouts.
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

}
