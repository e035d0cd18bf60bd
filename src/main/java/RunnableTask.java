/*
 * Lets any Runnable run as a TimerTask by forwarding run().
 */
import java.util.TimerTask;

public class RunnableTask extends TimerTask {

    public Runnable target;

    public RunnableTask(Runnable r) {
        target = r;
    }

    public void run() {
        target.run();
    }
}
