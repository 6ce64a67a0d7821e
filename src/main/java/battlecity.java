/*
 * Creates a 128x128 GameCanvas, shows it and runs it on its own thread; each startApp call asks
 * that canvas to update its state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class battlecity extends MIDlet {
    static GameCanvas game;

    public battlecity() {
        game = new GameCanvas(this, 128, 128);
        Display.getDisplay(this).setCurrent(game);
        (new Thread(game)).start();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void startApp() {
        game.updateState();
    }
}
