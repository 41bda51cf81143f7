/*
 * Reacts to selections in the preset Choice by matching the item label to a preset index, passing
 * that index to the app and the canvas, moving the marker and flagging a data reload. Labels must
 * equal the Choice items exactly; any other item does nothing.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * StateItemListener.java
 *
 * Choiceクラスにより制御される実行パターンの変更の挙動を記述
 * パラメータが変更されたとき、パラメータ空間上の位置を変更、出力データを更新するようにメインクラスに指示
 */
class StateItemListener implements ItemListener {
  FiringViewerMain app;

  public StateItemListener(FiringViewerMain _app) {
    app = _app;
  }

  public void itemStateChanged(ItemEvent e) {
    // Deselection events are ignored, so each change is handled once.
    if (e.getStateChange() != ItemEvent.SELECTED)
      return;

    if (e.getItem().equals("g=3.2, p=0.3 Async.")) {
      app.setstate(0);
      // Erase comes before setstate, because eraseParamPoint reads the index that is still
      // selected.
      app.ptcanvas.eraseParamPoint();
      app.ptcanvas.setstate(0);
      app.ptcanvas.drawParamPoint();
      app.ptcanvas.setPrepareJData();
    } else if (e.getItem().equals("g=3.2, p=0.6 Periodic Sync.")) {
      app.setstate(1);
      app.ptcanvas.eraseParamPoint();
      app.ptcanvas.setstate(1);
      app.ptcanvas.drawParamPoint();
      app.ptcanvas.setPrepareJData();
    } else if (e.getItem().equals("g=3.3, p=0.4 Async.")) {
      app.setstate(2);
      app.ptcanvas.eraseParamPoint();
      app.ptcanvas.setstate(2);
      app.ptcanvas.drawParamPoint();
      app.ptcanvas.setPrepareJData();
    } else if (e.getItem().equals("g=3.3, p=0.7 Chaotic Sync.")) {
      app.setstate(3);
      app.ptcanvas.eraseParamPoint();
      app.ptcanvas.setstate(3);
      app.ptcanvas.drawParamPoint();
      app.ptcanvas.setPrepareJData();
    }
  }
}
