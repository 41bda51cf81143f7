import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConnItemListener implements ItemListener {
  FiringViewerMain app;

  public ConnItemListener(FiringViewerMain app) {
    this.app = app;
  }

  public void itemStateChanged( ItemEvent ie ) {
    if( ie.getStateChange()==ItemEvent.SELECTED ) {
      // These strings must match the labels added to connchoice in FiringViewerMain exactly.
      if( ie.getItem().equals("draw connections : ON") )
        app.firingcanvas.setDrawConnections(true);
      else if( ie.getItem().equals("draw connections : OFF") )
        app.firingcanvas.setDrawConnections(false);
    }
  }
}
