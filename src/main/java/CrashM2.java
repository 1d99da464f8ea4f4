/*
 * A MIDlet that on start fills a static configuration table and hands it, with itself, to
 * VSERV_BCI_CLASS_000 before calling showAtStart. VSERV_BCI_orgApp_Start_000 builds the display,
 * timer, refresh task, settings, data store and screens, and VSERV_BCI_orgApp_Start_001 starts the
 * timer and shows the start screen, so 000 must run first.
 */
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CrashM2 extends MIDlet {
  Display display;
  Timer timer;
  RefreshTask refreshTask;

  Settings settings;
  DataStore dataStore;
  AdScreen adScreen;
  RaceMenuCanvas startScreen;
  MainScreen mainScreen;
  DetailScreen detailScreen;
  ExitScreen exitScreen;
  public void VSERV_BCI_orgApp_Start_001() {
    // Runs refreshTask at once and then repeatedly, 60 milliseconds apart, on the Timer's own
    // thread.
    timer.schedule(refreshTask, 0, 60);
    display.setCurrent(startScreen);
   }
  public void pauseApp(){}
  public void destroyApp(boolean unconditional){}
  public void VSERV_BCI_orgApp_Start_000() {
    display = Display.getDisplay(this);
    timer = new Timer();
    refreshTask = new RefreshTask(this);
    settings = new Settings();

    Settings.load();
    dataStore = new DataStore();
    startScreen = new RaceMenuCanvas(this);
    startScreen.setFullScreenMode(true);

    adScreen = new AdScreen(this);
    mainScreen = new MainScreen(this);
    mainScreen.setFullScreenMode(true);
    detailScreen = new DetailScreen(this);
    exitScreen = new ExitScreen(this);
 }
  static Hashtable vservConfigHashTable;
  protected void startApp() {
  // A fresh table replaces the static one on every startApp call, including a resume after pause.
  vservConfigHashTable=new Hashtable();
  vservConfigHashTable.put("showAt", "both" );
  vservConfigHashTable.put("appId_start", "YOUR_APP_ID");
  vservConfigHashTable.put("categoryId", "22" );
  vservConfigHashTable.put("viewMandatory_start", "true" );
  
  
  VSERV_BCI_CLASS_000 obj_000=new VSERV_BCI_CLASS_000(this,vservConfigHashTable);
  obj_000.showAtStart();
}
}
