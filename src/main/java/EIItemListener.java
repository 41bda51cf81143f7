/*
 * Turns selections in the population choice into settings on the firing canvas. Each of the four
 * labels switches firing drawing on or off, and chooses between showing both populations and
 * showing one. Excitatory maps to ensemble and E/I index 0, and inhibitory maps to index 1.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EIItemListener implements ItemListener {
  FiringViewerMain app;

  public EIItemListener(FiringViewerMain app) {
    this.app = app;
  }

  public void itemStateChanged( ItemEvent ie ) {
    // Only selection events act. Labels are compared as strings, so they must match the items
    // added in FiringViewerMain exactly.
    if( ie.getStateChange()==ItemEvent.SELECTED ) {
      if( ie.getItem().equals("both") ) {
        app.firingcanvas.setDrawFiring(true);
        app.firingcanvas.setBoth();
      }
      else if( ie.getItem().equals("excitatory") ) {
        app.firingcanvas.setDrawFiring(true);
        app.firingcanvas.unsetBoth();
        app.firingcanvas.setensembleID(0);
        app.firingcanvas.setEI(0);
      }
      else if( ie.getItem().equals("inhibitory") ) {
        app.firingcanvas.setDrawFiring(true);
        app.firingcanvas.unsetBoth();
        app.firingcanvas.setensembleID(1);
        app.firingcanvas.setEI(1);
      }
      else if( ie.getItem().equals("off") ) {
	// "off" puts the canvas back in both-populations mode before it stops drawing firing.
	app.firingcanvas.setBoth();
        app.firingcanvas.setDrawFiring(false);
      }
    }
  }
}
