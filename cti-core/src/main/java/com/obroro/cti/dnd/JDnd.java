/*
 * Counts down whole seconds for one extension on its own daemon Timer and reports that extension
 * to a listener when the count is used up. Set the extension, listener and timeOut (default 5)
 * before startTimeOut; stopTimeOut cancels early and needs startTimeOut to have run first, since
 * it uses the Timer that startTimeOut creates. compareTo orders countdowns by extension.
 */
package com.obroro.cti.dnd;

import com.obroro.cti.dnd.listener.IDndTimeOutListener;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDnd extends TimerTask implements Comparable<JDnd> {

  private final static Logger log = LoggerFactory.getLogger(JDnd.class);

  private final static int TIMEOUT = 5;
  private int timeOut = TIMEOUT;
  private final static int RATE = 1000;

  private Timer timer;

  private IDndTimeOutListener dndTimeOutListener;

  private String extension;

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getExtension() {
    return extension;
  }

  public void setDndTimeOutListener(IDndTimeOutListener dndTimeOutListener) {
    this.dndTimeOutListener = dndTimeOutListener;
  }

  public void setTimeOut(int timeOut) {
    this.timeOut = timeOut;
  }

  /**
   * The first tick runs at once, then one per second; a TimerTask can be scheduled only once, so
   * each JDnd can be started only once.
   */
  public void startTimeOut() {
    timer = new Timer(true);
    timer.scheduleAtFixedRate(this, 0, RATE);
  }

  public synchronized void stopTimeOut() {
    timer.cancel();
  }

  @Override
  public synchronized void run() {
    // With timeOut 3 the ticks at 0, 1 and 2 seconds count down to 0, and the tick at 3 seconds
    // cancels the timer and calls the listener.
    if (timeOut != 0) {
      timeOut = timeOut - 1;
    } else {
      timer.cancel();
      if (dndTimeOutListener != null) {
        dndTimeOutListener.onDndTimeOutEvent(extension);
      }
    }
  }

  @Override
  public int compareTo(JDnd otherDnd) {
    int comp = extension.compareTo(otherDnd.getExtension());
    if (comp < 0) {
      return -1;
    } else if (comp > 0) {
      return 1;
    }
    return 0;
  }
}
